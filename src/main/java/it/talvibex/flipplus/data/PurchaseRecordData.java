/*
 * Plain record of a purchase's numeric id and status string.
 */
package it.talvibex.flipplus.data;

public class PurchaseRecordData {
    public int id;
    public String status;
}
