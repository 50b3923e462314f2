/*
 * Jackson-mapped server payload holding products, brands and code info; the helpers derive the
 * distinct brand languages.
 */
package it.talvibex.flipplus.data;

import com.fasterxml.jackson.annotation.JsonProperty;

import it.talvibex.flipplus.models.Brand;
import it.talvibex.flipplus.models.CodeInfo;
import it.talvibex.flipplus.models.Product;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ProductData {

    @JsonProperty("products")
    public List<Product> products;

    @JsonProperty("brands")
    public List<Brand> brands;

    @JsonProperty("codeInfo")
    public CodeInfo codeInfo;

    /**
     * Counts distinct language values, so brands in "it", "en" and "it" give 2; a null language
     * counts once because HashSet accepts null.
     */
    public int getLanguagesCount() {
        if(brands!= null && !brands.isEmpty()) {
            Set<String> languages = new HashSet<>();
            for(Brand b : brands) {
                languages.add(b.language);
            }
            return languages.size();
        }
        return 0;
    }

    /**
     * Returns an empty set rather than null when brands is null or empty.
     */
    public Set<String> getLanguages() {
        Set<String> languages = new HashSet<>();

        if(brands!= null && !brands.isEmpty()) {
            for(Brand b : brands) {
                languages.add(b.language);
            }
        }
        return languages;
    }
}
