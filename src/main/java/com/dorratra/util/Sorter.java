package com.dorratra.util;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Sorts arrays in the order that an {@link IComparer} gives.
 */
public class Sorter
{
	private Sorter()
	{
	}

	public static void sort(Object[] array, final IComparer comparer)
	{
		Arrays.sort(array, new Comparator()
		{
			public int compare(Object first, Object second)
			{
				if (comparer.equalTo(first, second))
				{
					return 0;
				}
				return comparer.lessThan(first, second) ? -1 : 1;
			}
		});
	}
}
