/*
 * Text helpers that check for a null or empty string, format whole numbers with comma thousands
 * separators, and parse comma-grouped text back to an int.
 */
package com.fenmenia.download.utils;

import android.widget.EditText;

import java.util.Locale;

public class TextUtil
{
	public static boolean isEmpty(String str)
	{
		return str == null || str.length() == 0;
	}

	public static String getCommaNumber(long n)
	{
		String retString = "";

		boolean hasSign = n < 0;
		if (hasSign)
			n = -n;

		while (true)
		{
			// Takes three digits per pass from the right: -1234567 gives ",567", then ",234,567",
			// and the last group 1 is left unpadded, returning "-1,234,567"; 0 returns "0".
			long r = n % 1000;
			n = n / 1000;

			if (n > 0)
			{
				retString = String.format(Locale.getDefault(), ",%03d",
						(int) (r)) + retString;
			}
			else
			{
				if (hasSign)
					return "-" + r + retString;
				else
					return r + retString;
			}
		}
	}

	public static String getCommaNumber(String str)
	{
		return getCommaNumber(Long.parseLong(str));
	}

	public static int getEditTextCommaNumber(EditText editText, int defValue)
	{
		String str = editText.getText().toString();
		return getStringCommaNumber(str, defValue);
	}

	public static int getStringCommaNumber(String strNumber, int defValue)
	{
		// strNumber must be non-null because replace runs outside the try; "1,234" gives 1234, and
		// any parse failure gives defValue.
		String commaNumberString = strNumber.replace(",", "");
		try
		{
			return Integer.valueOf(commaNumberString);
		}
		catch (Throwable e)
		{
			return defValue;
		}
	}

}
