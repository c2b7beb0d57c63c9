package unnamed;

/**
 * Configuration values for an axis.
 */
public class AxisConfig extends NamedItem {
    /**
     * x-start index.
     */
    int xStart = -1;

    /**
     * y-start index.
     */
    int yStart = -1;

    /**
     * z-start index.
     */
    int zStart = -1;

    /**
     * Scale factor.
     */
    double scale = -1;

    /**
     * Offset.
     */
    long offset = -1;

    /**
     * Mode selector.
     */
    int mode = -1;

    /**
     * Flags.
     */
    int flags = 0;

    /**
     * Secondary label/text field.
     */
    String text2 = "";

    /**
     * Repeat value.
     */
    int repeat = 0;

    /**
     * Cap value.
     */
    int cap = -1;

    /**
     * Lower bound index.
     */
    int floor = -1;

    /**
     * Upper bound index.
     */
    int ceiling = 0;

    /**
     * Axis label.
     */
    String label = "";

    /**
     * Unit name.
     */
    String unitName = "";

    /**
     * Unit symbol.
     */
    String symbol = "";

    /**
     * Precision.
     */
    int precision = -1;

    /**
     * Sign value.
     */
    int sign = 1;

    /**
     * Format string.
     */
    String format = "";

    /**
     * @return format
     */
    public String getFormat() {
        // Starts as an empty string. String fields start empty while label-like text is set later.
        return format;
    }

    /**
     * @param format format
     */
    public void setFormat(String format) {
        this.format = format;
    }

    /**
     * @return xStart index
     */
    public int getXStart() {
        return xStart;
    }

    /**
     * @param xs xStart index
     */
    public void setXStart(int xs) {
        this.xStart = xs;
    }

    /**
     * @return yStart index
     */
    public int getYStart() {
        return yStart;
    }

    /**
     * @param ys yStart
     */
    public void setYStart(int ys) {
        this.yStart = ys;
    }

    /**
     * @return scale
     */
    public double getScale() {
        // Scale starts at -1.0 and offset at -1, so a freshly built config carries negative values
        // until set.
        return scale;
    }

    /**
     * @param s scale
     */
    public void setScale(double s) {
        this.scale = s;
    }

    /**
     * @return offset
     */
    public long getOffset() {
        return offset;
    }

    /**
     * @param v offset
     */
    public void setOffset(long v) {
        this.offset = v;
    }

    /**
     * @return mode
     */
    public int getMode() {
        return mode;
    }

    /**
     * @param m mode
     */
    public void setMode(int m) {
        this.mode = m;
    }

    /**
     * @return flags
     */
    public int getFlags() {
        // Flags start at 0, while mode, cap, floor and precision start at -1 and ceiling at 0.
        return flags;
    }

    /**
     * @param flags flags
     */
    public void setFlags(int flags) {
        this.flags = flags;
    }

    /**
     * @return zStart
     */
    public int getZStart() {
        return zStart;
    }

    /**
     * @param z zStart
     */
    public void setZStart(int z) {
        this.zStart = z;
    }

    /**
     * @return secondary text
     */
    public String getText2() {
        return text2;
    }

    /**
     * Set secondary text.
     *
     * @param t text
     */
    public void setText2(String t) {
        this.text2 = t;
    }

    /**
     * Set repeat value.
     *
     * @param stop repeat
     */
    public void setRepeat(int stop) {
        // The parameter named stop is stored in repeat. Repeat, cap, ceiling and symbol have
        // setters but no getters, and their package-private fields can be read only from code in
        // this package.
        this.repeat = stop;
    }


    /**
     * @param cap cap
     */
    public void setCap(int cap) {
        this.cap = cap;
    }

    /**
     * @return floor
     */
    public int getFloor() {
        // Floor defaults to -1 and ceiling to 0. Nothing checks that floor stays below ceiling.
        return floor;
    }
    /**
     * Set floor.
     *
     * @param v floor
     */
    public void setFloor(int v) {
        this.floor = v;
    }

    /**
     * Set ceiling.
     *
     * @param ceiling ceiling
     */
    public void setCeiling(int ceiling) {
        this.ceiling = ceiling;
    }

    /**
     * @return label
     */
    public String getLabel() {
        return label;
    }

    /**
     * @param l label
     */
    public void setLabel(String l) {
        this.label = l;
    }

    /**
     * Get unit name.
     *
     * @return unit name
     */
    public String getUnitName() {
        return unitName;
    }

    /**
     * Set unit name.
     *
     * @param unitName unit name
     */
    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }

    /**
     * Set symbol.
     *
     * @param symbol symbol
     */
    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    /**
     * Get precision.
     *
     * @return precision
     */
    public int getPrecision() {
        return precision;
    }

    /**
     * Set precision.
     *
     * @param precision precision
     */
    public void setPrecision(int precision) {
        this.precision = precision;
    }

    /**
     * Get sign.
     *
     * @return sign
     */
    public int getSign() {
        // Sign is the one numeric field that starts positive, at 1. Any int is accepted, not only
        // 1 and -1.
        return sign;
    }

    /**
     * Set sign.
     *
     * @param sign sign
     */
    public void setSign(int sign) {
        this.sign = sign;
    }

    /**
     * @return true if xStart == 1
     */
    public boolean hasXStartOne() {
        // True only for exactly 1; the default xStart of -1 gives false.
        return getXStart() == 1;
    }

    // A category row (readOption) under the names the screens use: type (option1), colour (categoryColor),
    // name, code number (categoryId), short name (cat_sht), target/weight (categoryValue), the
    // three option flags, the two extra texts, the two on-flags, the icon index (cat_icr) and the
    // key of a linked row.

    long key = -1;

    public int getType() {
        return xStart;
    }

    public long getKey() {
        return key;
    }

    public void setKey(long key) {
        this.key = key;
    }

    public int getColor() {
        return flags;
    }

    public void setColor(int color) {
        this.flags = color;
    }

    public String getName() {
        return getText();
    }

    public void setName(String name) {
        setText(name);
    }

    public int getNumber() {
        return mode;
    }

    public void setNumber(int number) {
        this.mode = number;
    }

    public int getKind() {
        return mode;
    }

    public String getSubtitle() {
        return text2;
    }

    public double getTarget() {
        return scale;
    }

    public double getWeight() {
        return scale;
    }

    public int getStatus() {
        return xStart;
    }

    public int getExcuseMode() {
        return xStart;
    }

    public int getAmountMode() {
        return yStart;
    }

    public boolean isOptional() {
        return yStart == 1;
    }

    public boolean isExtended() {
        return yStart == 1;
    }

    public int getColumn() {
        return zStart;
    }

    /** The category's parent, as ActivityLauncher.startCycleEditor sends it. */
    public long getExtraOne() {
        return offset;
    }

    /** The category's kind. */
    public int getExtraTwo() {
        return mode;
    }

    public int getFirstFlag() {
        return cap;
    }

    public int getSecondFlag() {
        return floor;
    }

    public int getIcon() {
        return precision;
    }

    public int getIconIndex() {
        return precision;
    }

    public long getSubjectId() {
        return mode;
    }
}
