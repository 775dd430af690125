/*
 * Receives a save's outcome: success flag and a message, empty on success.
 */
package com.fenlatia.lib_base.util.file;

public interface onUpSuccessClick {
    void onSuccess(boolean isSaveSuccess, String fail);
}
