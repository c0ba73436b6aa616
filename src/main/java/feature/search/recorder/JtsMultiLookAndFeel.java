/*
 * Makes Swing's multiplexing look and feel use this class, whose defaults table copies the
 * parent's defaults into a table that ignores UI-creation errors. reinitUiManager registers the
 * class name as the multiplexing look and feel. If UIManager is already initialized, it then
 * reruns UIManager's property loading and look-and-feel setup through reflection on private
 * UIManager methods. The shared static string behind setGuard and getGuard decides whether
 * reinitUiManager runs that setup at all; when the string is non-null, the setup is skipped.
 */
package feature.search.recorder;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Properties;

import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.plaf.multi.MultiLookAndFeel;

import mivalia.DontObfuscate;

import obtator.jutils.StringUtils;

public class JtsMultiLookAndFeel extends MultiLookAndFeel implements DontObfuscate
{
    @Override
    public UIDefaults getDefaults()
    {
        // The same table is returned on every call, so changes made through it persist for this
        // instance.
        return m_table;
    }

    public JtsMultiLookAndFeel()
    {
        String guard = getGuard();
        // Field initializers run before the constructor body, so m_table already exists when the
        // parent's defaults are copied into it.
        m_table.putAll(super.getDefaults());
        if (guard != null)
        {
            StringUtils.setGuard(new String[5]);
        }
    }
    
    public static void reinitUiManager() 
    {
        String guard = getGuard();

        // The property is set before the reflective steps so that the reloaded properties and
        // UIManager's own later initialization both see this class name.
        System.setProperty("swing.plaf.multiplexinglaf", "feature.search.recorder.JtsMultiLookAndFeel");

        try
        {
            Method getLAFState = 
                    UIManager.class.getDeclaredMethod("getLAFState", 
                            new Class[] {});
            getLAFState.setAccessible(true);
            Object o = getLAFState.invoke(null, new Object[] {});
            
            // The initialized flag lives in UIManager's private look-and-feel state object, which
            // has to be fetched first through getLAFState.
            Field initializedField = o.getClass().getDeclaredField("initialized");
            
            if(guard == null) {
                initializedField.setAccessible(true);
                // If UIManager has not initialized yet, nothing is rerun, and its normal
                // initialization reads the property set above.
                if(!initializedField.getBoolean(o))
                {
                    return;
                }

                Method loadSwingProps = UIManager.class.getDeclaredMethod("loadSwingProperties",
                                                                          new Class[] {});
                loadSwingProps.setAccessible(true);
                // Each of the four initialize steps below receives the Properties object returned
                // here, so this call must come first.
                Object props = loadSwingProps.invoke(null, new Object[] {});

                Method initializeSys = UIManager.class.getDeclaredMethod("initializeSystemDefaults",
                                                                         new Class[]
                {
                    Properties.class
                });
                initializeSys.setAccessible(true);
                initializeSys.invoke(null, new Object[] {
                    props
                });

                Method initDefaultLaf = UIManager.class.getDeclaredMethod("initializeDefaultLAF",
                                                                          new Class[]
                {
                    Properties.class
                });
                initDefaultLaf.setAccessible(true);
                initDefaultLaf.invoke(null, new Object[] {
                    props
                });

                Method initLafAux = UIManager.class.getDeclaredMethod("initializeAuxiliaryLAFs",
                                                                      new Class[]
                {
                    Properties.class
                });
                initLafAux.setAccessible(true);
                initLafAux.invoke(null, new Object[] {
                    props
                });

                Method initLafInstalled = UIManager.class.getDeclaredMethod("initializeInstalledLAFs",
                                                                            new Class[]
                {
                    Properties.class
                });
                initLafInstalled.setAccessible(true);
                initLafInstalled.invoke(null, new Object[] {
                    props
                });
            }
        } catch (Exception ex) {
            // Reflection failures, for example when the runtime denies access to these private
            // members, are printed and otherwise ignored. Any steps that already ran stay in
            // effect.
            ex.printStackTrace(System.err);
        }
    }

    public static void setGuard(String val)
    {
        guard = val;
    }
    
    public static String getGuard()
    {
        return guard;
    }
    
    /**
     * Each instance gets its own QuietUIDefaults, so errors about UI delegates that cannot be
     * created are not reported from this table.
     */
    private final UIDefaults m_table = new QuietUIDefaults();
    
    private static String guard;
    
    static
    {
        if (getGuard() != null)
        {
            setGuard("XM0vO");
        }
    }
}
