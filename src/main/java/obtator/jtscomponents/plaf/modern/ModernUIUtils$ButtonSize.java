package obtator.jtscomponents.plaf.modern;

public enum ModernUIUtils$ButtonSize {

    /**
     * The arguments are top, bottom, side inset and round factor. Only SMALL has a nonzero round
     * factor and counts as round-sided.
     */
    SMALL(0,0.25,1,1.5),
    DEFAULT(0.5,0.85,2,0),
    LARGE(0.875,1.25,3,0);

    private double m_topInset;
    private double m_bottomInset;
    private double m_rightLeftInset;
    private double m_roundSizeFactor;

    public double topInset() { return m_topInset;}
    public double bottomInset() { return m_bottomInset;}
    public double rightLeftInset() { return m_rightLeftInset;}
    public boolean isRoundedSide() {return this == SMALL;}
    public double roundSizeFactor() { return m_roundSizeFactor;}

    ModernUIUtils$ButtonSize(double topInset, double bottomInset, double rigthLeftInset, double roundSize) {
        m_topInset = topInset;
        m_bottomInset = bottomInset;
        m_rightLeftInset = rigthLeftInset;
        m_roundSizeFactor = roundSize;
    }
}
