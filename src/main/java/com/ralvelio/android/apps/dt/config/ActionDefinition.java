/*
 * Describes a configurable action, with fields marked @Expose for Gson, and turns it into an
 * Android PendingIntent. ActionDefinition holds a label, an icon name, a target type and an
 * ActionIntent. ActionIntent builds the Intent from action, category, URI, MIME type and its list
 * of ActionIntentExtra, each of which puts one typed value into the Intent. getPendingIntent
 * builds that Intent and wraps it for an activity, broadcast or service by type, and getIcon
 * resolves the icon name to a drawable with a fallback.
 */
package com.ralvelio.android.apps.dt.config;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.ralvelio.android.apps.dt.R;
import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ActionDefinition implements Serializable
{

	@Override
	public String toString() {
		return "ActionDefinition{" +
				"label='" + label + '\'' +
				", icon='" + icon + '\'' +
				", type='" + type + '\'' +
				", intent=" + intent +
				'}';
	}

	/**
	 * One extra: a key, a type name from the constants below, and the raw value as parsed.
	 */
	public static class ActionIntentExtra
	{
		/**
		 * These names are compared ignoring case, so "String[]" matches TYPE_STRING_ARRAY.
		 */
		public static final String TYPE_STRING = "string";
		public static final String TYPE_STRING_ARRAY = "string[]";
		public static final String TYPE_INTEGER = "integer";
		public static final String TYPE_INTEGER_ARRAY = "integer[]";
		public static final String TYPE_LONG = "long";
		public static final String TYPE_LONG_ARRAY = "long[]";
		public static final String TYPE_BOOLEAN = "boolean";
		public static final String TYPE_BOOLEAN_ARRAY = "boolean[]";
		public static final String TYPE_DOUBLE = "double";
		public static final String TYPE_DOUBLE_ARRAY = "double[]";
		public static final String TYPE_FLOAT = "float";
		public static final String TYPE_FLOAT_ARRAY = "float[]";

		@Expose public String key;

		@Expose public String type;
		/**
		 * Its runtime class follows type: String, Boolean, Double or an ArrayList of those.
		 */
		@Expose public Object value;

		@Override
		public String toString() {
			return "ActionIntentExtra{" +
					"key='" + key + '\'' +
					", type='" + type + '\'' +
					", value=" + value +
					'}';
		}

		/**
		 * Type is matched ignoring case; an unknown type adds nothing. Numbers arrive as Double,
		 * as Gson parses untyped JSON numbers, so each numeric type is converted from Double; 2.9
		 * as "integer" becomes 2. Arrays arrive as ArrayList and are copied into primitive arrays,
		 * which the typed array getters read back.
		 */
		public void addTo(Intent intent)
		{
			if (TYPE_STRING.equalsIgnoreCase(type)) {
				intent.putExtra(key, (String)value);
			} else if (TYPE_STRING_ARRAY.equalsIgnoreCase(type)) {
				// toArray with an array of exact size fills and returns that same array.
				ArrayList<String> list = (ArrayList<String>)value;
				String[] val = new String[list.size()];
				list.toArray(val);
				intent.putExtra(key, val);
			} else if (TYPE_INTEGER.equalsIgnoreCase(type)) {
				intent.putExtra(key, ((Double)value).intValue());
			} else if (TYPE_INTEGER_ARRAY.equalsIgnoreCase(type)) {
				// Each Double is truncated toward zero: [1.0, -2.7] becomes {1, -2}.
				ArrayList<Double> list = (ArrayList<Double>)value;
				int[] val =  new int[list.size()];
				for (int i = 0; i < list.size(); i++) {
					val[i] = list.get(i).intValue();
				}
				intent.putExtra(key, val);
			} else if (TYPE_LONG.equalsIgnoreCase(type)) {
				intent.putExtra(key, ((Double)value).longValue());
			} else if (TYPE_LONG_ARRAY.equalsIgnoreCase(type)) {
				ArrayList<Double> list = (ArrayList<Double>)value;
				long[] val =  new long[list.size()];
				for (int i = 0; i < list.size(); i++) {
					val[i] = list.get(i).longValue();
				}
				intent.putExtra(key, val);
			} else if (TYPE_BOOLEAN.equalsIgnoreCase(type)) {
				intent.putExtra(key, (Boolean)value);
			} else if (TYPE_BOOLEAN_ARRAY.equalsIgnoreCase(type)) {
				ArrayList<Boolean> list = (ArrayList<Boolean>)value;
				boolean[] val =  new boolean[list.size()];
				for (int i = 0; i < list.size(); i++) {
					val[i] = list.get(i);
				}
				intent.putExtra(key, val);
			} else if (TYPE_DOUBLE.equalsIgnoreCase(type)) {
				intent.putExtra(key, (Double)value);
			} else if (TYPE_DOUBLE_ARRAY.equalsIgnoreCase(type)) {
				ArrayList<Double> list = (ArrayList<Double>)value;
				double[] val =  new double[list.size()];
				for (int i = 0; i < list.size(); i++) {
					val[i] = list.get(i);
				}
				intent.putExtra(key, val);
			} else if (TYPE_FLOAT.equalsIgnoreCase(type)) {
				intent.putExtra(key, ((Double)value).floatValue());
			} else if (TYPE_FLOAT_ARRAY.equalsIgnoreCase(type)) {
				ArrayList<Double> list = (ArrayList<Double>)value;
				float[] val =  new float[list.size()];
				for (int i = 0; i < list.size(); i++) {
					val[i] = list.get(i).floatValue();
				}
				intent.putExtra(key, val);
			}
		}
	}

	/**
	 * Intent description; extras starts as an empty list, so when nothing sets it the loop in
	 * getIntent adds no extras.
	 */
	public static class ActionIntent
	{

		@Override
		public String toString() {
			return "ActionIntent{" +
					"action='" + action + '\'' +
					", category='" + category + '\'' +
					", uri='" + uri + '\'' +
					", mime='" + mime + '\'' +
					", extras=" + extras +
					'}';
		}

		@Expose public String action;
		@Expose public String category;
		@Expose public String uri;
		@Expose public String mime;
		@Expose public List<ActionIntentExtra> extras = new ArrayList<ActionIntentExtra>();

		public Intent getIntent()
		{
			Intent intent = new Intent(action);
			// TextUtils.isEmpty is true for null and for "", so category, uri and mime are each
			// skipped in both cases.
			if (! TextUtils.isEmpty(category)) {
				intent.addCategory(category);
			}

			if (! TextUtils.isEmpty(uri)) {
				intent.setData(Uri.parse(uri));
			}

			// setType alone would clear the data set by setData, so the mime is set beside it.
			if (! TextUtils.isEmpty(mime)) {
				// With no uri, getData returns null here and only the type is set.
				intent.setDataAndType(intent.getData(), mime);
			}

			for (ActionIntentExtra extra : extras) {
				extra.addTo(intent);
			}

			return intent;
		}
	}

	/**
	 * Matched ignoring case in getPendingIntent.
	 */
	public static final String TYPE_ACTIVITY = "activity";
	public static final String TYPE_BROADCAST = "broadcast";
	public static final String TYPE_SERVICE = "service";

	@Expose public String label;
	@Expose public String icon;
	@Expose public String type;
	@Expose public ActionIntent intent;

	/**
	 * A null icon name, or one that getIdentifier cannot find among this package's drawables (it
	 * returns 0), both fall back to ic_satellite; "ic_foo" gives the id of R.drawable.ic_foo when
	 * that drawable exists.
	 */
	public int getIcon(Context context)
	{
		int resourceID;
		if (icon == null) {
			resourceID = R.drawable.ic_satellite;
		} else {
			resourceID = context.getResources().getIdentifier(icon, "drawable", context.getPackageName());

			if (resourceID == 0) {
				resourceID = R.drawable.ic_satellite;
			}
		}

		return resourceID;
	}

	/**
	 * code is the request code: two actions with equal Intents but different codes get separate
	 * PendingIntents. FLAG_UPDATE_CURRENT makes an existing matching PendingIntent take the new
	 * extras. An unknown type returns null after the Intent is built.
	 */
	public PendingIntent getPendingIntent(Context context, int code)
	{
		Intent i = intent.getIntent();

		if (TYPE_ACTIVITY.equalsIgnoreCase(type)) {
			return PendingIntent.getActivity(context, code, i, PendingIntent.FLAG_UPDATE_CURRENT);
		}

		if (TYPE_BROADCAST.equalsIgnoreCase(type)) {
			return PendingIntent.getBroadcast(context, code, i, PendingIntent.FLAG_UPDATE_CURRENT);
		}

		if (TYPE_SERVICE.equalsIgnoreCase(type)) {
			return PendingIntent.getService(context, code, i, PendingIntent.FLAG_UPDATE_CURRENT);
		}

		return null;
	}
}
