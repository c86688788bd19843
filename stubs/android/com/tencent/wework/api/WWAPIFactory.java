// Stand-in for the WeWork (WeCom) SDK (not served): makes an IWWAPI that shares links through the platform share intent (ACTION_SEND).
package com.tencent.wework.api;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.tencent.wework.api.model.WWMediaLink;

public class WWAPIFactory {

    public static IWWAPI createWWAPI(final Context context) {
        return new IWWAPI() {
            private String schema;

            @Override
            public boolean registerApp(String schema) {
                this.schema = schema;
                return true;
            }

            @Override
            public boolean sendMessage(WWMediaLink link) {
                if (schema == null) return false;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                // Only the title and webpageUrl reach the share here; thumbUrl, description and
                // the app fields are dropped, while the SDK sends them to WeCom.
                intent.putExtra(Intent.EXTRA_SUBJECT, link.title);
                intent.putExtra(Intent.EXTRA_TEXT, link.title + "\n" + link.webpageUrl);
                if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    return false;
                }
                return true;
            }

            @Override
            public void unregisterApp() {
                schema = null;
            }
        };
    }
}
