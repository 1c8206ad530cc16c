/*
 * Callback pair: onSuccess receives a result of type T, while onFail carries no details.
 */
package eco.app.courtlib.v2.common;

public interface APIListener<T> {
	void onSuccess(T data);
	void onFail();
}
