/*
 * Static helpers for strings and text views: a JSON-shape check, null or empty tests for strings,
 * arrays and Java and Android containers, phone and email format checks, and builders that format
 * a string resource and colour the inserted value. The colour helpers read text and colours
 * through MyApplication, so they need the application context to be set up. The TextView helpers
 * change a view in place: one sets a right-hand drawable, the other rewrites the text once after
 * the first layout pass.
 */
package com.callerix.weblearning.utils;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.util.SimpleArrayMap;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.LongSparseArray;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;
import android.util.SparseLongArray;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.callerix.weblearning.MyApplication;
import com.callerix.weblearning.R;
import com.callerix.weblearning.bean.InterfaceJsonBean;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StringUtils {

	/**
	 * json字符串类型判断
	 * @param json
	 * @return
     */
	public static boolean isJson(String json) {
		// Null or empty input returns false before any parser runs.
		if (TextUtils.isEmpty(json)) {
			return false;
		}
		try {
			// The lenient parser also takes a bare word or number; only an object or array counts.
			JsonElement element = new JsonParser().parse(json);
			return element.isJsonObject() || element.isJsonArray();
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		} catch (JsonParseException e) {
			e.printStackTrace();
		}

		// Reached only when Gson threw: org.json tries an object first and then an array, so
		// "[1,2]" fails JSONObject, passes JSONArray and returns true.
		try {
			new JSONObject(json);
		} catch (JSONException ex) {
			// e.g. in case JSONArray is valid as well...
			ex.printStackTrace();

			try {
				new JSONArray(json);
				return true;
			} catch (JSONException ex1) {
				ex1.printStackTrace();
			}
			return false;
		}
		return true;
	}

	/**
	 * 设置字体颜色
	 * @param id
	 * @param args
     * @return
     */
	public static SpannableStringBuilder setTextColor(int id, String args){
		String tips = MyApplication.getStringResid(id);
		tips = String.format(tips, args);
		// Colours the first place the formatted value occurs, so args must appear in the result;
		// e.g. template "Pay %s now" with "5" gives "Pay 5 now", span 4 to 5.
		int startIndex = tips.indexOf(String.valueOf(args));
		int endIndex = startIndex + String.valueOf(args).length();
		SpannableStringBuilder style = new SpannableStringBuilder(tips);
		style.setSpan(new ForegroundColorSpan(MyApplication.getContext().getResources().getColor(R.color.colorMainTone)), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return style;
	}

	public static SpannableStringBuilder setLastTextStyle(int id, String args){
		String tips = MyApplication.getStringResid(id);
		tips = String.format(tips, args);
		// Colours the last match instead, e.g. "1 of %s" with "1" gives "1 of 1" and colours index
		// 5 to 6, not the leading "1".
		int startIndex = tips.lastIndexOf(args);
		int endIndex = startIndex + args.length();
		SpannableStringBuilder style = new SpannableStringBuilder(tips);
		style.setSpan(new ForegroundColorSpan(MyApplication.getContext().getResources().getColor(R.color.colorMainTone)), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return style;
	}

	public static SpannableStringBuilder getTextStyle(int id, String args, int color){
		String tips = MyApplication.getStringResid(id);
		return getTextStyle(tips, args, color);
	}

	public static SpannableStringBuilder getTextStyle(String tips, String args, int color){
		// Appends args and colours from its first occurrence, e.g. "Total: " + "12" gives span 7
		// to 9.
		tips = tips + args;
		int startIndex = tips.indexOf(args);
		int endIndex = startIndex + args.length();
		SpannableStringBuilder style = new SpannableStringBuilder(tips);
		style.setSpan(new ForegroundColorSpan(color), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return style;
	}

	public static String setText(int id, String args){
		String tips = MyApplication.getStringResid(id);
		return String.format(tips, args);
	}

	/**
	 * 判断字符串是否为空
	 *
	 * @param strings
	 * @return boolean
	 */
	public static boolean isEmpty(String... strings) {
		// True as soon as any argument is null or has length 0; with no arguments the loop never
		// runs and the result is false.
		for (String str : strings) {
			if (str == null || str.length() < 1)
				return true;
		}
		return false;
	}

	/**
	 * InterfacesBean is a non-static inner class, so an outer InterfaceJsonBean instance is needed
	 * to build the default URL set.
	 */
	public static InterfaceJsonBean.InterfacesBean getInterfaceUrl(){
		InterfaceJsonBean interfaceJsonBean = new InterfaceJsonBean();
		return interfaceJsonBean.new InterfacesBean();
	}

	/**
	 * Returns true for null, empty CharSequence, zero-length array, or an empty Collection, Map,
	 * SimpleArrayMap or Android sparse array; any other object returns false.
	 */
	public static boolean isEmpty(final Object obj) {
		if (obj == null) {
			return true;
		} else if (obj instanceof CharSequence && obj.toString().length() == 0) {
			return true;
		} else if (obj.getClass().isArray() && Array.getLength(obj) == 0) {
			return true;
		} else if (obj instanceof Collection && ((Collection<Object>) obj).isEmpty()) {
			return true;
		} else if (obj instanceof Map && ((Map<Object, Object>) obj).isEmpty()) {
			return true;
		}
		if (obj instanceof SimpleArrayMap && ((SimpleArrayMap) obj).isEmpty()) {
			return true;
		}
		if (obj instanceof SparseArray && ((SparseArray) obj).size() == 0) {
			return true;
		}
		if (obj instanceof SparseBooleanArray && ((SparseBooleanArray) obj).size() == 0) {
			return true;
		}
		if (obj instanceof SparseIntArray && ((SparseIntArray) obj).size() == 0) {
			return true;
		}
		// SparseLongArray is tested only on API 18 and up.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && obj instanceof SparseLongArray && ((SparseLongArray) obj).size() == 0) {
			return true;
		}
		if (obj instanceof LongSparseArray && ((LongSparseArray) obj).size() == 0) {
			return true;
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && obj instanceof LongSparseArray && ((LongSparseArray) obj).size() == 0) {
			return true;
		}
		return false;
	}


	//检查手机号码是否正确，是输入正确的手机号码，则返回true，否则返回false；
	public static boolean checkPhone(String str_telephone) {
		// Valid only for exactly 11 characters that are all digits, e.g. "13800000000"; null input
		// throws NullPointerException on length().
		boolean check = false;
		int length = str_telephone.length();
		if (length == 11) {
			for (int i = 0; i < str_telephone.length(); i++) {
				if (!Character.isDigit(str_telephone.charAt(i))) {
					return check;
				}
			}
			check = true;
		}
		return check;
	}

	/**
	 * 检查email是否正确
	 * @param str_email
	 * @return 是输入正确的Email，则返回true，否则返回false；
     */
	public static boolean isEmail(String str_email){
		String strPattern = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
		Pattern pp = Pattern.compile(strPattern);
		Matcher mm = pp.matcher(str_email);
		return mm.matches();

	}

	public static void setTextViewRightDrawable(final TextView tv, int resourceID) {
		Drawable d = tv.getContext().getResources().getDrawable(resourceID);
		// 这一步必须要做,否则不会显示.
		d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
		// setCompoundDrawables draws using the bounds set above; it puts the drawable on the right
		// and clears the other three sides.
		tv.setCompoundDrawables(null, null, d, null);
	}

	/**
	 * 处理乱序的中英文混排
	 * @param tv
     */
	public static void setTextview(final TextView tv){
		// Waits for layout so the view has its size; the listener removes itself first, so it runs
		// once, and the view's text is replaced only when autoSplitText.autoSplitText returns
		// non-empty text.
		tv.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						tv.getViewTreeObserver().removeOnGlobalLayoutListener(this);
						String newCont = autoSplitText.autoSplitText(tv);
						if (!TextUtils.isEmpty(newCont)) {
							tv.setText(newCont);
						}
					}
				});
	}

}
