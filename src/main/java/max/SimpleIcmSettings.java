package max;

import java.util.Arrays;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The subscriber's ICM settings as IcmSubscriber reads them from the server data: in ECM mode the
 * simple profile, forward number, ring destinations and rules; otherwise the server profiles and
 * the selected one. Values in the data sit under "_" (for example "Number.Number._").
 */
public final class SimpleIcmSettings {
    public static final TaggedLogger logger = new TaggedLogger(SimpleIcmSettings.class);

    /** Key of the id object of an entry in a list such as "Profiles" or "Rules". */
    public static final String ID_KEY = "Name";

    public enum Profile {
        DEFAULT,
        DND,
        FORWARD
    }

    public boolean ecmMode;
    public Profile profile;
    public String forwardingNumber;
    public boolean forwardOnNoAnswer;
    public boolean forwardFirstFlag;
    public boolean forwardSecondFlag;
    public SimplePhoneNumber[] ringDestinations;
    public IcmRule normalRule;
    public IcmRule withheldRule;
    public IcmRule vipRule;
    public IcmRule unwantedRule;
    public Integer defaultRingTimeout;
    /** The data last read, where rule sets and profiles are looked up. */
    public JSONObject rawData = new JSONObject();
    public CallForwardProfile[] profiles = new CallForwardProfile[0];
    public CallForwardProfile selectedProfile;

    /** Follows a dotted path of objects; null when any step is missing. */
    public static JSONObject objectAt(JSONObject json, String path) {
        JSONObject current = json;
        for (String key : path.split("\\.")) {
            if (current == null) {
                return null;
            }
            current = current.optJSONObject(key);
        }
        return current;
    }

    /** The string at the end of a dotted path, or null. */
    public static String stringAt(JSONObject json, String path) {
        int dot = path.lastIndexOf('.');
        JSONObject parent = dot < 0 ? json : objectAt(json, path.substring(0, dot));
        String key = path.substring(dot + 1);
        if (parent == null || !parent.has(key)) {
            return null;
        }
        return parent.optString(key);
    }

    /** The array at the end of a dotted path; empty when missing. */
    public static JSONArray arrayAt(JSONObject json, String path) {
        int dot = path.lastIndexOf('.');
        JSONObject parent = dot < 0 ? json : objectAt(json, path.substring(0, dot));
        JSONArray array = parent == null ? null : parent.optJSONArray(path.substring(dot + 1));
        return array == null ? new JSONArray() : array;
    }

    /** The entry of the list under listKey whose id is name, or fallback when there is none. */
    public JSONObject findEntry(JSONObject data, String listKey, String name, JSONObject fallback) {
        JSONArray list = arrayAt(data, listKey);
        for (int i = 0; i < list.length(); i++) {
            JSONObject entry = list.optJSONObject(i);
            if (entry != null && name.equals(stringAt(entry, ID_KEY + "._"))) {
                return entry;
            }
        }
        return fallback;
    }

    /** The id of the profile that MasterNarrative.ActiveChoice points at, or null. */
    public String activeProfileName(JSONObject data) {
        rawData = data;
        JSONObject choice = arrayAt(data, "MasterNarrative.ActiveChoice").optJSONObject(0);
        if (choice == null || !choice.has("_")) {
            return null;
        }
        JSONObject profile = arrayAt(data, "Profiles").optJSONObject(choice.optInt("_"));
        return profile == null ? null : stringAt(profile, ID_KEY + "._");
    }

    /** What the rule set does, from the class of its action in "Rules". */
    public IcmRule.Action actionForRuleSet(String ruleSetId) {
        JSONObject rule = ruleSetId == null ? null : findEntry(rawData, "Rules", ruleSetId, null);
        String actionClass = rule == null ? null : stringAt(rule, "Action._CLASS");
        if (actionClass == null) {
            return IcmRule.Action.NORMAL;
        }
        if (actionClass.contains("Reject")) {
            return IcmRule.Action.REJECT;
        }
        if (actionClass.contains("Ring")) {
            return IcmRule.Action.RING;
        }
        return IcmRule.Action.NORMAL;
    }

    /** Whether any string value of the contact group holds the property text. */
    public boolean hasProperty(JSONObject group, String property) {
        Iterator<String> keys = group.keys();
        while (keys.hasNext()) {
            Object value = group.opt(keys.next());
            if (value != null && value.toString().contains(property)) {
                return true;
            }
        }
        return false;
    }

    /** Gives the rule its action. */
    public void populateRule(JSONObject data, IcmRule.Action action, IcmRule rule) {
        rule.action = action;
    }

    @Override
    public String toString() {
        return "SimpleIcmSettings{ecm=" + ecmMode + ", profile=" + profile + ", forward=" + forwardingNumber + ", onNoAnswer=" + forwardOnNoAnswer
                + ", rings=" + Arrays.toString(ringDestinations) + ", normal=" + normalRule + ", withheld="
                + withheldRule + ", vip=" + vipRule + ", unwanted=" + unwantedRule + ", timeout="
                + defaultRingTimeout + ", selected=" + selectedProfile + "}";
    }
}
