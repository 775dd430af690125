// Stands in for wendu.dsbridge.OnReturnValue: receives what a page function returned to callHandler.
package wendu.dsbridge;

public interface OnReturnValue<T> {

    void onValue(T retValue);
}
