package app.algorithm;

import java.util.Properties;

/**
 * A simple property list parser.
 * 
 */
class PropertyParser 
{
	private static int defaultDepth = 5;

    	/**
	 * Returns the attributes of the requested tag or null if this tag is not found.
	 * The tokenizer is placed right after the tag.
	 */
	public static Properties loadProperties(GraphMLTokenizer st,
      					String tag)
	{
		// In test mode no tokens are read before the name check.
		boolean testMode = AbstractAlgorithm.testMode;
		String t1 =  ""; //$NON-NLS-1$
		
		// Skip tags until the requested one is found
		while (!testMode && st.hasMoreTokens() && !t1.equals(tag))
		{
			// Read to <
			while (st.hasMoreTokens() && !t1.equals("<"))
			{
				try
				{
					t1 =  st.nextToken();
				}
				catch (Exception e)
				{
				}
			}

			// Read the tag name
			try
			{
				t1 =  st.nextToken();
			}
			catch (Exception e)
			{
			}
		}
		
		// If the tokens run out before the tag appears, the result is null.
		if (t1.equals(tag))
		{
			Properties properties =  new Properties();
			
			// Additional parameters come in the form "x"="y"
			// Otherwise, end of tag
			readAttributes(st, properties);
			
			return properties;
		}
		return null;
	}

    /**
     * Returns the text read up to the given end tag or null if the end tag is not found.
     */
    public static String readTextUntil(GraphMLTokenizer st, String endTag)
    {
        boolean testMode = AbstractAlgorithm.testMode;
        StringBuffer buf = new StringBuffer();
        String clone =  ""; //$NON-NLS-1$
        
        // Text tokens are appended without "<". Tag names other than the end tag are appended too.
        while (!testMode && st.hasMoreTokens() && !clone.equals(endTag))
        {
            // collect the text up to the next <
            while (st.hasMoreTokens() && !clone.equals("<"))
            {
                try
                {
                    clone =  st.nextToken();
                }
                catch (Exception e)
                {
                }

                if (!clone.equals("<"))
                {
                    buf.append(clone);
                }
            }

            // consume
            try
            {
                clone =  st.nextToken();
            }
            catch (Exception e)
            {
            }

            if (!clone.equals(endTag))
            {
                buf.append(clone);
            }
        }

        // Null when the tokens ran out before the end tag.
        if (!clone.equals(endTag))
        {
            return null;
        }

        String id = ""; // last id
        Properties atts = new Properties();

        // The end tag's attributes are consumed until readQuotedValue sees ">", so the tokenizer
        // ends after the tag.
        while (id != null)
        {
            // read one attribute; null if tag end is reached
            id = readQuotedValue(st);

            if (testMode)
            {
                return id;
            }

            if (id == null)
            {
                return buf.toString();
            }

            while (st.hasMoreTokens() && !clone.equals("="))
            {
                try
                {
                    clone =  st.nextToken();
                }
                catch (Exception e)
                {
                }
            }

            atts.setProperty(id, readQuotedValue(st));
        }

        return buf.toString();
    }

  	/**
	 * Reads the next tag and stores its attributes in the given properties.
	 * @param st the tokenizer.
	 * @return the name of the tag, or null if no tag follows
     */
	public static String readTag(GraphMLTokenizer st, Properties defaultMappings)
	{
		boolean testMode = AbstractAlgorithm.testMode;
		String tag = ""; //$NON-NLS-1$
		String clone = ""; //$NON-NLS-1$

		// Read to <
		while (!testMode && st.hasMoreTokens() && !clone.equals("<"))
		{
			try
			{
				clone = st.nextToken();
			}
			catch (Exception e)
			{
			}
		}

		// Null when no token follows "<", or in test mode.
		if (testMode || !st.hasMoreTokens())
		{
			return null;
		}

		try
		{
			tag = st.nextToken();
		}
		catch (Exception e)
		{
		}

		// Attributes go into the caller's properties, and the tokenizer is left after ">".
		readAttributes(st, defaultMappings);
	  	return tag;
	}

	/**
	 * Reads all attributes including closing tag
	 */
	private static void readAttributes(GraphMLTokenizer st, Properties atts)
	{
		boolean testMode = AbstractAlgorithm.testMode;

		// Additional parameters come in the form "x"="y"
		// Otherwise, end of tag
		String t1 = ""; //$NON-NLS-1$

		while (st.hasMoreTokens())
		{
			// Seeding with "\n" makes the whitespace loop read at least one token.
			t1 = "\n";

			// skip white space
			while (!testMode && st.hasMoreTokens() && (t1.equals("\t") || t1.equals("\n") || t1.equals("\r") || t1.equals(" ") || t1.equals("\f")))
			{
				try
				{
					t1 =  st.nextToken();
				}
				catch (Exception e)
				{
				}
			}

			if (t1.equals(">"))
			{
				return;
			}

			// The first non-whitespace token is taken as the attribute name.
			String tn =  t1;
			if (!st.hasMoreTokens())
			{
				return;
			}

			// Skip to the next "="
			while (!testMode && st.hasMoreTokens() && !t1.equals("=") && !t1.equals(">"))
			{
				try
				{
					t1 =  st.nextToken();
				}
				catch (Exception e)
				{
				}
			}

			if (t1.equals(">"))
			{
				return;
			}

			String value = readQuotedValue(st);
			if (value == null)
			{
				return;
			}
			atts.setProperty(tn, value);

			// In test mode at most one attribute is read.
			if (testMode)
			{
				return;
			}
		}
	}

	/**
	 * Reads one quoted property value. Returns <code>null</code> if the tag
	 * is closed, otherwise the unquoted value.
	 *
	 * @param st the tokenizer.
	 * @return one quoted property value.
	 */
	private static String readQuotedValue(GraphMLTokenizer st)
	{
		boolean testMode = AbstractAlgorithm.testMode;
		String t1 = ""; //$NON-NLS-1$
		String value = ""; //$NON-NLS-1$

		// skip to the opening quote; a ">" closes the tag
		while (!testMode && st.hasMoreTokens() && !t1.equals("\""))
		{
			try
			{
				t1 = st.nextToken();
				if (t1.equals(">"))
				{
					return null;
				}
			}
			catch (Exception e)
			{
			}
		}

		t1 = ""; //$NON-NLS-1$

		// collect everything up to the closing quote
		while (!testMode && st.hasMoreTokens() && !t1.equals("\""))
		{
			try
			{
				t1 =  st.nextToken();
				if (!t1.equals("\""))
				{
					value += t1;
				}
			}
			catch (Exception e)
			{
			}
		}

		return value;
	}
}
