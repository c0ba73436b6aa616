/*
 * Fades a Swing component's background through an array of colors, one per timer tick, by default
 * 16 shades from gray to white. The constructor starts a Snoozer2 timer whose ColorFaderStep task
 * reads this object's colors, steps and index. The static timers map keeps one running timer per
 * component.
 */
package obtator.jutils;

import java.awt.Color;
import java.util.WeakHashMap;

import javax.swing.JComponent;

import obtator.jutils.thread.Snoozer2;

public class ColorFader {
    private static final int DEFAULT_DELAY=20;
    private static final int DEFAULT_STEPS=16;
    private static final Color[] DEFAULT_COLORS;
    static {
        DEFAULT_COLORS=interpolate(Color.GRAY,Color.WHITE,DEFAULT_STEPS);
    }
    /**
     * The timer holds its component, so a finished fade takes its entry out (ColorFaderStep).
     */
    static final WeakHashMap<JComponent,Snoozer2> timers=new WeakHashMap<>();

    final int steps;
    final Color[] colors;
    final Snoozer2 timer;
    final JComponent component;
    private final int delay;
    /**
     * The index of the next color to paint. ColorFaderStep advances it and stops at steps, so
     * steps must not exceed colors.length.
     */
    int index;

    public ColorFader(final JComponent component) {
        this(component,DEFAULT_COLORS,DEFAULT_DELAY,DEFAULT_STEPS);
    }
    public ColorFader(final JComponent component,final Color[] colors,final int delay,final int steps) {
        this.component=component;
        this.colors=colors;
        this.delay=delay;
        this.steps=steps;
        timer=Snoozer2.snooze(0,this.delay,new ColorFaderStep(this));
        // Any fade already running on this component is cancelled and its map entry replaced
        // before the new timer starts.
        final Snoozer2 old=timers.get(this.component);
        if(old!=null) old.cancel();
        timers.put(this.component,timer);
        timer.start();
    }

    public static Color[] interpolate(final Color from,final Color to,final int steps) {
        if(steps<3) return new Color[] { from,to };
        // Interpolate values:
        final float db=(to.getBlue()-from.getBlue())/(steps-1);
        final float dg=(to.getGreen()-from.getGreen())/(steps-1);
        final float dr=(to.getRed()-from.getRed())/(steps-1);
        final float da=(to.getAlpha()-from.getAlpha())/(steps-1);
        final Color[] result=new Color[steps];
        Color last;
        result[0]=last=from;
        for(int i=1;i<steps-1;i++) {
            last=new Color(
                    (int)(last.getRed()+dr),
                    (int)(last.getGreen()+dg),
                    (int)(last.getBlue()+db),
                    (int)(last.getAlpha()+da));
            result[i]=last;
        }
        result[steps-1]=to;
        return result;
    }
}
