package obtator.jtscomponents.plaf.modern;

 /**
  * OPACITY entries set alpha, and COLOR entries scale brightness.
  */
 enum ModernColorAdjustment$ColorAdjustmentType {
    OPACITY(1), COLOR(2);
    private final int m_index;
    int index()  {
        return m_index;
    }
    ModernColorAdjustment$ColorAdjustmentType(int index) {
        m_index = index;
    }
}
