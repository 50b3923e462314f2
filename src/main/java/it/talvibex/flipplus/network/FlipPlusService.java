/*
 * Declares two form-encoded POST endpoints that Retrofit turns into HTTP requests; each method
 * returns an unexecuted Call, which the caller runs synchronously or asynchronously and which
 * yields the parsed response type.
 */
package it.talvibex.flipplus.network;

import it.talvibex.flipplus.data.ProductData;
import it.talvibex.flipplus.data.PurchaseRecordData;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * FlipPlus API client that matches the operations to the appropriate methods.
 *
 * api/get-product-data
 * api/add-purchase
 */
public interface FlipPlusService {

	/**
	 * The productId argument is sent under the form field name codes, not productId.
	 */
	@FormUrlEncoded
	@POST("api/get-product-data")
	public Call<ProductData> getProductData(
					@Field("appId") String appId,
					@Field("username") String username,
					@Field("codes") String productId);

	@FormUrlEncoded
	@POST("api/add-purchase")
	public Call<PurchaseRecordData> addPurchase(
					@Field("productId") String productId,
					@Field("rawTransactionData") String rawTransactionReceipt,
					@Field("purchaseType") String purchaseType,
					@Field("platform") String platform);
}
