/*
 * Builds the query-style link string that signs are hashed over, from a map of pairs.
 */
package com.pay.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class HTTPParamsUtil {

	// Joins the pairs as key=value with &, keys in ascending order when sort, values URL-encoded when encode
	public static String createLinkString(Map<String, String> params, boolean sort, boolean encode) {
		// The keys are copied so they can be sorted without touching the map. Left unsorted, they
		// follow the map's own iteration order.
		List<String> keys = new ArrayList<String>(params.keySet());
		if (sort) {
			// Natural String order compares UTF-16 code units, so an uppercase key such as "Zeta"
			// sorts before "amount".
			Collections.sort(keys);
		}
		StringBuilder link = new StringBuilder();
		for (String key : keys) {
			String value = params.get(key);
			if (encode) {
				try {
					// A null value throws here when encoding. Left unencoded, it is written as the
					// text "null".
					value = URLEncoder.encode(value, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					throw new IllegalStateException(e);
				}
			}
			// The & goes only between pairs, so an empty map gives an empty string.
			if (link.length() > 0) {
				link.append('&');
			}
			link.append(key).append('=').append(value);
		}
		return link.toString();
	}
}
