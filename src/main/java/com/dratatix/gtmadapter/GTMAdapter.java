/*
 * React Native module, exposed to JavaScript as GTMAdapter, whose construction gets the Google Tag
 * Manager singleton for the app context and turns on verbose logging.
 */
package com.dratatix.gtmadapter;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.google.android.gms.tagmanager.TagManager;

public class GTMAdapter extends ReactContextBaseJavaModule {
    ReactApplicationContext context;


    public GTMAdapter(ReactApplicationContext reactContext){
        super(reactContext);

        context = reactContext;
        initTagManager();
    }


    /**
     * The flavor name is a fixed literal, so the printed variant is always prod.
     */
    private void initTagManager() {
        String flavorName = "prod";
        System.out.println("GTMAdapter_Variant " + flavorName);

        TagManager tm = TagManager.getInstance(this.context);

        tm.setVerboseLoggingEnabled(true);
    }

    @Override
    public String getName() {
        return "GTMAdapter";
    }
}
