/*
 * Turns smiley text in a message into inline images. It finds smiley string and drawable resources
 * by reflecting over generated R classes and pairs them by index into a text-to-drawable map. From
 * all smiley texts it builds one regex, then overlays each match with an ImageSpan. The resource
 * id lists, the map, the name list and the pattern are static and filled lazily on first use, so
 * all callers share them.
 */
package com.renlelia.qixin.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.widget.EditText;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmileyParser {
    private static final String TAG = SmileyParser.class.getSimpleName();
    private static List<String> smileyNames;
    private static HashMap<String, Integer> smileyMap;
    private static Pattern smileyPattern;
    public static final String SMILEY_STRING_PREFIX = "smiley_str_";
    public static final String SMILEY_DRAWABLE_PREFIX = "smiley_";
    public static final String SMILEY_DELETER = "/delete";
    public static final String SMILEY_STRING_R_PATH = "com.renlelia.qixin.R$string";
    public static final String SMILEY_DRAWABLE_R_PATH = "com.renlelia.qixin.R$drawable";
    /**
     * A page holds 14 smileys plus one deleter cell.
     */
    public static final int REAL_SMILEY_COUNT_EACH_PAGE = 15;
    /**
     * The row count that GridLayoutListener divides the grid height by.
     */
    public static final int SMILEY_ROW_COUNT = 3;
    private static List<Integer> stringResIds = new ArrayList<Integer>();
    private static List<Integer> drawableResIds = new ArrayList<Integer>();

    @SuppressWarnings("rawtypes")
    public static List<Integer> loadResourceIds(String rPath, String smileyPrefix) {
        int i, j;
        int size;
        List<Integer> result = new ArrayList<Integer>();
        // Results are cached per resource class, and any path other than the string path uses the
        // drawable cache.
        if (rPath.equals(SMILEY_STRING_R_PATH)) {
            if (stringResIds != null && stringResIds.size() > 0) {
                return stringResIds;
            }
        } else {
            if (drawableResIds != null && drawableResIds.size() > 0) {
                return drawableResIds;
            }
        }

        String tmpKey = "";
        List<HashMap<String, Object>> groups = new ArrayList<HashMap<String, Object>>();
        try {
            Class<?> resIds = Class.forName(rPath);
            Field[] fields = resIds.getFields();
            for (Field field : fields) {
                String key = field.getName();
                // Only names made of the prefix plus one or two digits count.
                Pattern p = Pattern.compile(smileyPrefix + "[0-9]{1,2}");
                Matcher m = p.matcher(key);
                if (m.matches()) {
                    int start = key.indexOf(smileyPrefix);
                    if (start == -1)
                        continue;
                    // Since matches() needs the whole name, this cut always yields the prefix
                    // itself, so every match joins one group and its count is the number of
                    // matching fields.
                    key = key.substring(start, key.lastIndexOf('_') + 1);
                    size = groups.size();
                    boolean groupFound = false;
                    int count = 1;
                    for (i = 0; i < size; i++) {
                        HashMap<String, Object> val = new HashMap<String, Object>();
                        val = groups.get(i);
                        tmpKey = val.get("name") + "";
                        if (key.equals(tmpKey)) {
                            count = (Integer) val.get("count");
                            val.put("count", ++count);
                            groupFound = true;
                            break;
                        }
                    }
                    if (!groupFound) {
                        HashMap<String, Object> tmp = new HashMap<String, Object>();
                        tmp.put("name", key);
                        tmp.put("count", count);
                        groups.add(tmp);
                    }
                }
            }
            int groupSize = groups.size();
            for (i = 0; i < groupSize; i++) {
                HashMap<String, Object> val = new HashMap<String, Object>();
                val = groups.get(i);
                int count = (Integer)val.get("count");
                String name = val.get("name") + "";
                // Pages hold 14 smileys each, so pageNum = (count - 1) / 14 + 1. Example: a count
                // of 30 gives 3 pages.
                int pageNum = (count - 1) / (REAL_SMILEY_COUNT_EACH_PAGE - 1) + 1;
                int tmp = 0;
                // The loop runs count + pageNum - 1 times and puts a deleter in every 15th slot.
                // For a count of 30 there are 32 slots, with deleters at indexes 14 and 29 and
                // smiley fields prefix0 to prefix29 in the rest.
                for (j = 0; j < count + pageNum - 1; j++) {
                    if (((j + 1) % REAL_SMILEY_COUNT_EACH_PAGE) == 0) {
                        result.add((Integer)(resIds.getField(name + SMILEY_DELETER.replaceFirst("/", ""))
                                .get(resIds)));
                    } else {
                        result.add((Integer)resIds.getField(name + tmp).get(resIds));
                        tmp++;
                    }
                }
                // Adds the closing deleter for the last page, so a count of 30 ends with 33 ids
                // laid out as 14+1, 14+1, 2+1.
                result.add((Integer)(resIds.getField(name + SMILEY_DELETER.replaceFirst("/", ""))
                        .get(resIds)));
            }
        } catch (ClassNotFoundException e) {
            // On any reflection failure the trace is printed, and the ids gathered so far are
            // still cached and returned.
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

        if (rPath.equals(SMILEY_STRING_R_PATH)) {
            stringResIds.addAll(result);
        } else {
            drawableResIds.addAll(result);
        }

        return result;
    }

    public static void sendBackspace(EditText editText) {
        // Sends a DEL key down and up straight to the field, so its own key handling removes text
        // as a keyboard delete would.
        KeyEvent downEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
        KeyEvent upEvent = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL);
        editText.onKeyDown(KeyEvent.KEYCODE_DEL, downEvent);
        editText.onKeyUp(KeyEvent.KEYCODE_DEL, upEvent);
    }

    @SuppressWarnings("rawtypes")
    private static Pattern buildPattern(HashMap<String, Integer> smileys) {
        StringBuilder patternString = new StringBuilder();
        Set keys = smileys.keySet();
        String key;
        // Builds one alternation such as (a|b|c), with each key quoted so regex characters in
        // smiley text match literally. Alternatives follow HashMap order, which decides the winner
        // when one key is a prefix of another at the same spot.
        patternString.append('(');
        for (Iterator<?> iterator = keys.iterator(); iterator.hasNext();) {
            key = (String)iterator.next();
            patternString.append(Pattern.quote(key));
            patternString.append('|');
        }
        // Swaps the trailing '|' for ')'. The map must not be empty, which addSmileySpans checks
        // first.
        patternString.replace(patternString.length() - 1, patternString.length(), ")");
        return Pattern.compile(patternString.toString());
    }

    public static CharSequence addSmileySpans(Context context, CharSequence text, int targetHeight) {
        if (TextUtils.isEmpty(text)) {
            return text;
        }
        // Text with no '/' is returned without scanning.
        if (!text.toString().contains("/"))
            return text;

        // Fills the shared map on first use.
        if (smileyMap == null) {
            loadSmileys(context);
        }
        if (smileyMap.isEmpty()) {
            return text;
        }
        if (smileyPattern == null) {
            smileyPattern = buildPattern(smileyMap);
        }
        try {
            SpannableStringBuilder builder = new SpannableStringBuilder(text);
            Matcher matcher = smileyPattern.matcher(text);
            int smileyResource;
            // Replace every smiley text found with its image
            while (matcher.find()) {
                smileyResource = smileyMap.get(matcher.group());
                Drawable smileyDrawable =context.getResources().getDrawable(smileyResource);
                // The image is a square of targetHeight dp converted to pixels.
                int targetPxHeight = dipToPx(context, targetHeight);
                smileyDrawable.setBounds(0, 0, targetPxHeight, targetPxHeight);
                
                ImageSpan span = new ImageSpan(smileyDrawable, DynamicDrawableSpan.ALIGN_BOTTOM);         
                // Exclusive-exclusive spans do not grow when text is typed at either edge of the
                // match.
                builder.setSpan(span, matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            return builder;
        } catch (Exception e) {
            return text;
        }
    }

    public static List<String> loadSmileys(Context context) {
        // Runs only once, and later calls return the same cached list.
        if (smileyNames == null) {
            smileyMap = new HashMap<String, Integer>();
            smileyNames = new ArrayList<String>();
            
            List<Integer> resStringIds = new ArrayList<Integer>();
            List<Integer> resDrawableIds = new ArrayList<Integer>();
            resStringIds = loadResourceIds(SMILEY_STRING_R_PATH, SMILEY_STRING_PREFIX);
            resDrawableIds = loadResourceIds(SMILEY_DRAWABLE_R_PATH, SMILEY_DRAWABLE_PREFIX);

            String smileyName;
            // String and drawable ids are paired by index, so both lists must line up one to one.
            // A repeated smiley text keeps its last drawable in the map but appears twice in the
            // names list.
            for (int i = 0; i < resStringIds.size(); i++) {
                smileyName = context.getResources().getString(resStringIds.get(i));
                smileyMap.put(smileyName, resDrawableIds.get(i));
                smileyNames.add(smileyName);
            }
            // Names are returned in reverse load order.
            Collections.reverse(smileyNames);
        }

        return smileyNames;
    }

    public static int dipToPx(Context context, int dipValue) {
        float reSize = context.getResources().getDisplayMetrics().density;
        // Rounds half away from zero. Example at density 1.5: 20 dp gives 30 + 0.5, truncated to
        // 30; 7 dp gives 10.5 + 0.5 = 11; -3 dp gives -4.5 - 0.5 = -5.
        int sign = (dipValue>=0)?1:-1;
        return (int) ((sign * 0.5f) + (dipValue * reSize));
    }
}
