// Stands in for wendu.dsbridge.CompletionHandler: lets an asynchronous bridge method answer the page later.
package wendu.dsbridge;

public interface CompletionHandler<T> {

    /** Hands retValue to the page's callback. */
    void complete(T retValue);

    /** Calls the page's callback without a value. */
    void complete();
}
