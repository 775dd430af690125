// Stands in for the Tencent IM SDK's V2TIMUserFullInfo (com.tencent.imsdk.v2): the profile that
// setSelfInfo stores for the logged-in user.
package com.tencent.imsdk.v2;

/**
 * Only faceUrl; the SDK also has nickname and more.
 */
public class V2TIMUserFullInfo {
    String faceUrl;

    public void setFaceUrl(String faceUrl) {
        this.faceUrl = faceUrl;
    }
}
