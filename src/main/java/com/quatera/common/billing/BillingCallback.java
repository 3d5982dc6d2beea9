/*
 * Declares the callbacks through which the billing code reports each purchase result, a failure
 * code, a user cancellation and each unconsumed product found among owned purchases.
 */
package com.quatera.common.billing;

public interface BillingCallback {
	/** 商品データの取得時に呼ばれる */
	public void onGetItem(String productId);

	/** haderでのアイテム購入成功時の処理 商品アイテム受け渡しのために使う */
	public void onSuccess(String productId, String orderData, boolean duplicateFlag);

	/** haderでのアイテム購入失敗時の処理 */
	public void onFailure(String productId, int msgId);

	/** 購入していたアイテムチェック時に呼ばれる 未承認アイテム */
	public void onCheckItem(String productId);

	/** ユーザーのキャンセル時に呼ばれる */
	public void onCancel();

	/** リカバリ成功時に呼ばれる */
	public void onRecover();
}
