/*
 * Base class and factory for per-view skin handlers. createHandler picks a subclass from the
 * view's runtime type, and attach wires it up in a fixed order. Every handler reads its attributes
 * first and only then applies the saved style.
 */
package com.ixlara.corelibrary.theme.attr;

import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlara.corelibrary.skin.widget.SkinLinearLayout;
import com.ixlara.corelibrary.theme.SkinStyle;

public abstract class SkinAttrHandler {

    public static SkinAttrHandler createHandler(View view) {
        SkinAttrHandler handler;
        // Checked first, so every TextView subclass matches here before the later tests.
        if(view instanceof TextView){
            handler = new TextViewHandler();
        }else if(view instanceof ListView){
            handler = new ListViewHandler();
        }else if (view instanceof SkinLinearLayout){
            handler = new LinearLayoutHandler();
        }else {
            // Any view matching none of the cases gets plain background handling.
            handler = new BackgroundHandler();
        }

        return handler ;
    }

    /**
     * The handler of a skinned view, with its attributes read and the saved style applied.
     */
    public static SkinAttrHandler attach(View view, AttributeSet attrs) {
        SkinAttrHandler handler = createHandler(view);
        // Must come before applyFromPrefs, which uses the view and values stored here.
        handler.applyAttributes(view, attrs);
        handler.applyFromPrefs();
        return handler;
    }

    public static PlainHandler createStub() {
        return new PlainHandler();
    }

    public abstract void applyAttributes(View view, AttributeSet attrs);

    public abstract void applyTheme(SkinStyle theme);

    public abstract void applyFromPrefs();

}
