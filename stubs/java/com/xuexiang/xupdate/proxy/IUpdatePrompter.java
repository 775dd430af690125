// Stands in for com.xuexiang.xupdate.proxy.IUpdatePrompter: shows an available update to the user.
package com.xuexiang.xupdate.proxy;

import com.xuexiang.xupdate.entity.PromptEntity;
import com.xuexiang.xupdate.entity.UpdateEntity;

public interface IUpdatePrompter {

    /** Main thread; updateProxy.startDownload fetches the new package. */
    void showPrompt(UpdateEntity updateEntity, IUpdateProxy updateProxy, PromptEntity promptEntity);
}
