/*
 * Wraps I18n for one owner object, resolving strings against the bundle of the owner's package and
 * reading a preferred width and height from that bundle, falling back to the caller's defaults.
 */
package solsario.adm.i18n;

import java.awt.Dimension;

public class I18nBorland {
    
    private Object m_owner;

    public I18nBorland(Object parent)
    {
        m_owner = parent;        
    }
    
    public String getString(String key, String defaultValue)
    {
        return I18n.getStr(m_owner, key, defaultValue);
    }
    
    public Dimension getPreferredSize(int defaultWidth, int defaultHeight)
    {
        // With I18n disabled, the given defaults are returned unchanged.
        if (I18n.c_enabled)
        {
            String className = m_owner.getClass().getName();
            // Keys use the simple class name: for "a.b.Panel" the last dot is at 3, giving
            // "Panel.WIDTH"; a name without a dot stays whole.
            int index = className.lastIndexOf('.');
            if (index > -1 && index+1 <= className.length())
                className = className.substring(index+1,className.length());
                
            String tmpString;
            tmpString = I18n.getStr(m_owner, className+".WIDTH", Integer.toString(defaultWidth));
            // A missing or non-numeric entry leaves the caller's default width in place; height is
            // handled the same way.
            try { 
                defaultWidth = Integer.parseInt(tmpString);
            } catch (NumberFormatException ne) {
                // default defaultWidth value
            }
            
            tmpString = I18n.getStr(m_owner, className+".HEIGHT", Integer.toString(defaultHeight));
            try { 
                defaultHeight = Integer.parseInt(tmpString);
            } catch (NumberFormatException ne) {
                // default defaultHeight value
            }        
        }    
        return new Dimension(defaultWidth, defaultHeight);
    }
}
