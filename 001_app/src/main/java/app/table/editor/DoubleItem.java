package app.table.editor;

/**
 * An option holding a double, optionally within bounds kept as attributes for range editors.
 */
public class DoubleItem extends BaseOption {
   public static final String MIN_VALUE_KEY = "DoubleOptionItem.minValue";
   public static final String MAX_VALUE_KEY = "DoubleOptionItem.maxValue";
   public static final String MINIMUM_ATTRIBUTE = MIN_VALUE_KEY;
   public static final String MAXIMUM_ATTRIBUTE = MAX_VALUE_KEY;
   public static final String LOCALE_ATTRIBUTE = "DoubleOptionItem.locale";
   public static final String GROUPING_USED_ATTRIBUTE = "DoubleOptionItem.groupingUsed";
   public static final String MINIMUM = MIN_VALUE_KEY;
   public static final String MAXIMUM = MAX_VALUE_KEY;
   public static final String LOCALE = LOCALE_ATTRIBUTE;
   public static final String LOCALE_KEY = LOCALE_ATTRIBUTE;
   /** Whether a comma is taken as decimal separator too. */
   public static final String COMMA_SUPPORTED_KEY = "DoubleOptionItem.commaSupported";
   /** The number of decimals a slider editor shows. */
   public static final String DECIMALS = "DoubleOptionItem.decimals";
   /** Whether the text of a slider editor takes only numbers. */
   public static final String RESTRICTED_INPUT = "DoubleOptionItem.restrictedInput";

   public DoubleItem(String name, double value) {
      super(name, Double.valueOf(value));
      setItemClass(Double.TYPE);
   }

   /** A bounded option; slider editors show it with two decimals. */
   public DoubleItem(String name, double value, double min, double max) {
      this(name, value, min, max, 2);
   }

   public DoubleItem(String name, double value, double min, double max, int decimals) {
      this(name, value);
      setAttribute(MIN_VALUE_KEY, Double.valueOf(min));
      setAttribute(MAX_VALUE_KEY, Double.valueOf(max));
      setAttribute(DECIMALS, Integer.valueOf(decimals));
   }

   public String getTypeName() {
      return "Double";
   }

   /** Numbers become doubles; bounds, when set, keep the value within them. */
   public void setValue(Object value) {
      if (value instanceof Number) {
         double d = ((Number) value).doubleValue();
         Object min = getAttribute(MIN_VALUE_KEY), max = getAttribute(MAX_VALUE_KEY);
         if (min instanceof Number)
            d = Math.max(d, ((Number) min).doubleValue());
         if (max instanceof Number)
            d = Math.min(d, ((Number) max).doubleValue());
         super.setValue(Double.valueOf(d));
         return;
      }
      if (value == null) {
         super.setValue(null);
         return;
      }
      throw new IllegalArgumentException("argument type mismatch");
   }

   public double getDouble() {
      return ((Number) getValue()).doubleValue();
   }
}
