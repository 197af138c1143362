/*
 * A row layout that implements Checkable by forwarding the check state to a child view. The
 * child's id comes from the XML attribute "checkable", so a ListView in a choice mode can check
 * rows through this layout. Each Checkable method looks the child up again. When no such child
 * exists, the setters do nothing and isChecked reports false.
 */
package com.priveria.shc.ptz;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.RelativeLayout;

public class PresetItemLinearLayout extends RelativeLayout implements Checkable
{
    private final String attrNamespace = "http://schemas.android.com/apk/lib/com.jallatec.smartcam";
    private final String checkableAttrName = "checkable";
    private int modeCheckFieldId;
    private Checkable checkableView = null;

    public PresetItemLinearLayout( Context context, AttributeSet attrs )
    {
        super( context, attrs );
        // Returns 0 when the attribute is absent, and findViewById(0) then finds no child.
        modeCheckFieldId = attrs.getAttributeResourceValue( attrNamespace, checkableAttrName, 0 );
    }

    public boolean isChecked()
    {
        // The cast requires the child found under that id to implement Checkable.
        checkableView = (Checkable)this.findViewById( modeCheckFieldId );
        if( null != checkableView )
        {
            return checkableView.isChecked();
        }
        return false;
    }

    public void setChecked( boolean checked )
    {
        checkableView = (Checkable)this.findViewById( modeCheckFieldId );
        if( null != checkableView )
        {
            checkableView.setChecked( checked );
        }
    }

    public void toggle()
    {
        checkableView = (Checkable)this.findViewById( modeCheckFieldId );
        if( null != checkableView )
        {
            checkableView.toggle();
        }
    }
}
