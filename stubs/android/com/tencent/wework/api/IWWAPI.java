// Stand-in for the WeWork (WeCom) SDK (not served): the API the project talks to.
package com.tencent.wework.api;

import com.tencent.wework.api.model.WWMediaLink;

public interface IWWAPI {

    boolean registerApp(String schema);

    /** Hands the link to the platform share intent; false when not registered or nothing can take it. */
    boolean sendMessage(WWMediaLink link);

    void unregisterApp();
}
