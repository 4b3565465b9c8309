package com.pspdfkit.framework.jni;

import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.actions.Action;
import com.pspdfkit.document.DocumentPermission;
import com.pspdfkit.framework.FlatBufferAction;

import java.util.EnumSet;

/* Stand-in for the viewer's native layer (not served; the renderer is not rebuilt): a plain stand-in. */
public final class Converters {
    private Converters() {
    }

    public static AnnotationType FBSAnnotationTypeToAnnotationType(int type) {
        AnnotationType[] types = AnnotationType.values();
        return type >= 0 && type < types.length ? types[type] : AnnotationType.NONE;
    }

    /** The stand-in never produces serialized actions. */
    public static Action nativeActionToAction(FlatBufferAction action) {
        return null;
    }

    public static EnumSet<NativeDocumentPermissions> permissionsToNativePermissions(EnumSet<DocumentPermission> permissions) {
        EnumSet<NativeDocumentPermissions> result = EnumSet.noneOf(NativeDocumentPermissions.class);
        for (DocumentPermission permission : permissions) {
            result.add(NativeDocumentPermissions.valueOf(permission.name()));
        }
        return result;
    }
}
