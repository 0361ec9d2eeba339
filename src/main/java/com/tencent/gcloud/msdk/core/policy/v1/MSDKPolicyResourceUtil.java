/*
 * Looks up resource ids of the running app by type and name through Resources.getIdentifier in the
 * context's package, so callers need no compile-time reference to a generated R class. Every id
 * lookup returns 0 for a null context or an unknown name, and callers must treat 0 as missing.
 * Styleable data, which getIdentifier can't reach, is read by reflection from the package's
 * R$styleable class instead.
 */
package com.tencent.gcloud.msdk.core.policy.v1;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import java.lang.reflect.Field;

public class MSDKPolicyResourceUtil {

    public static int getLayoutId(Context context, String layoutName) {
        if (context == null) {
            return 0;
        }
        return context.getResources().getIdentifier(layoutName, "layout", context.getPackageName());
    }

    public static int getStringId(Context context, String stringName) {
        if (context == null) {
            return 0;
        }
        return context.getResources().getIdentifier(stringName, "string", context.getPackageName());
    }

    public static int getDrawableId(Context context, String drawableName) {
        if (context == null) {
            return 0;
        }
        return context.getResources().getIdentifier(drawableName, "drawable", context.getPackageName());
    }

    public static int getStyleId(Context context, String styleName) {
        if (context == null) {
            return 0;
        }
        return context.getResources().getIdentifier(styleName, "style", context.getPackageName());
    }

    public static int getId(Context context, String idName) {
        if (context == null) {
            return 0;
        }
        return context.getResources().getIdentifier(idName, "id", context.getPackageName());
    }

    public static int getArrayId(Context context, String arrayName) {
        if (context == null) {
            return 0;
        }
        return context.getResources().getIdentifier(arrayName, "array", context.getPackageName());
    }

    /**
     * Returns null both for a null context and for a drawable name that resolves to id 0;
     * otherwise it uses the one-argument Resources.getDrawable, which applies no theme.
     */
    public static Drawable getDrawable(Context context, String drawableName) {
        if (context != null) {
            Resources res = context.getResources();
            int drawableId = getDrawableId(context, drawableName);
            if (drawableId != 0) {
                return res.getDrawable(drawableId);
            }
        }
        return null;
    }

    public static int getColorId(Context context, String colorName) {
        if (context == null) {
            return 0;
        }
        return context.getResources().getIdentifier(colorName, "color", context.getPackageName());
    }

    public static int getDimenId(Context context, String dimenName) {
        if (context == null) {
            return 0;
        }
        return context.getResources().getIdentifier(dimenName, "dimen", context.getPackageName());
    }

    public static int getAnimId(Context context, String animName) {
        if (context == null) {
            return 0;
        }
        return context.getResources().getIdentifier(animName, "anim", context.getPackageName());
    }

    public static int[] getStyleableIntArray(Context context, String name) {

        if (context == null) {
            return null;
        }

        try {
            // Builds the class name from the package name, for example com.example.game gives
            // com.example.game.R$styleable, so it only resolves when the generated R class lives
            // in the application package.
            Class<?> cls = Class.forName(context.getPackageName() + ".R$styleable");
            Field field = cls.getDeclaredField(name);
            return (int[]) field.get(null);
        } catch (Throwable throwable) {
            MSDKPolicyLog.e("getStyleableIntArray : " + throwable.getMessage());
        }

        return null;
    }

    public static int getStyleableIntArrayIndex(Context context, String name) {
        if (context == null) {
            return 0;
        }

        try {
            Class<?> cls = Class.forName(context.getPackageName() + ".R$styleable");
            Field field = cls.getDeclaredField(name);
            // The static field is read as an Integer and unboxed; a missing or non-integer field
            // falls into the catch and yields 0, which is also a valid index.
            return (int) field.get(null);
        } catch (Throwable throwable) {
            MSDKPolicyLog.e("getStyleableIntArrayIndex : " + throwable.getMessage());
        }

        return 0;
    }
}
