/*
 * Turns subscriber JSON into a SimpleIcmSettings through one of two paths, chosen by the active
 * profile name. For the three ECM profile names it records the profile and the forward and ring
 * destinations. It builds per-category call rules from two profile entries, matching contact-group
 * conditions against contactGroups, and reads the default ring timeout. Otherwise it builds a
 * CallForwardProfile list with a selected entry and keeps the result in ServiceHolder.instance.
 * Both paths then give every still-missing rule a default action; processData does all of this and
 * reads neither header nor complete.
 */
package max;

import org.koin.java.KoinJavaComponent;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import android.content.Context;
import android.content.Intent;

import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R;

import java.util.Arrays;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds a SimpleIcmSettings from subscriber data. In ECM mode it stores the result and sends its profile;
 * in both modes it broadcasts a change at the end.
 */
public final class IcmSubscriber extends BaseSubscriber {
  /**
   * Contact groups searched by UniqueID whenever an ECM condition refers to a group, to tell VIP
   * callers from unwanted ones.
   */
  public final ContactGroups contactGroups;
  public static final TaggedLogger logger = new TaggedLogger(IcmSubscriber.class);

  public IcmSubscriber(CommandContext parameters, ContactGroups siContactGroups) {
    super("Meta_SubscriberDevice_MetaSphere_ICM", parameters);
    Intrinsics.checkNotNullParameter(parameters, "parameters");
    Intrinsics.checkNotNullParameter(siContactGroups, "siContactGroups");
    this.contactGroups = siContactGroups;
  }

  @Override
  public void processData(JSONObject data, JSONObject header, boolean complete) {
    Intrinsics.checkNotNullParameter(data, "data");
    String receivedMessage = "Retrieved ICM data: " + data;
    Object icmLogger = SimpleIcmSettings.logger;
    Context context = this.context;
    ContactGroups contacts = this.contactGroups;
    IcmRule.Action normalAction = IcmRule.Action.NORMAL;
    IcmRule.Action ringAction = IcmRule.Action.RING;
    SimpleIcmSettings simpleICM = new SimpleIcmSettings();
    // A null or unrecognised name takes the non-ECM path, since equals on the literals returns
    // false for it.
    String profileName = simpleICM.activeProfileName(data);
    if ("ProfileECMAvailable".equals(profileName) || "ProfileECMDoNotDisturb".equals(profileName)
        || "ProfileECMForwardAllCalls".equals(profileName)) {
      simpleICM.ecmMode = true;
      String ecmProfile = simpleICM.activeProfileName(data);
      // ProfileECMAvailable is the only name left here, so it maps to DEFAULT.
      if ("ProfileECMDoNotDisturb".equals(ecmProfile)) {
        simpleICM.profile = SimpleIcmSettings.Profile.DND;
      } else if ("ProfileECMForwardAllCalls".equals(ecmProfile)) {
        simpleICM.profile = SimpleIcmSettings.Profile.FORWARD;
      } else {
        simpleICM.profile = SimpleIcmSettings.Profile.DEFAULT;
      }

      // The forward number and both flags are set only when the entry has a number; a presentation
      // name of "10" makes the first flag true and the second false.
      JSONObject forward = simpleICM.findEntry(data, "PersonalDestinations", "PersonalDestinationForward", null);
      if (forward != null) {
        String number = SimpleIcmSettings.stringAt(forward, "Number.Number._");
        if (number != null) {
          simpleICM.forwardingNumber = number;
          String presentation = SimpleIcmSettings.stringAt(forward, "PresentationName._");
          // Each of the first two characters of PresentationName sets a flag when it is '1'; a
          // missing name or character leaves its flag false.
          simpleICM.forwardFirstFlag = presentation != null && presentation.length() > 0 && presentation.charAt(0) == '1';
          simpleICM.forwardSecondFlag = presentation != null && presentation.length() > 1 && presentation.charAt(1) == '1';
        }
      }

      // Entries are read as Ring0, Ring1, and so on, up to the first missing index, so a gap ends
      // the scan. The buffer starts with five slots and grows when more entries follow.
      SimplePhoneNumber[] ringNumbers = new SimplePhoneNumber[5];
      int ringCount = 0;
      JSONObject ring;
      do {
        ring = simpleICM.findEntry(data, "PersonalDestinations", "PersonalDestinationRing" + ringCount, null);
        if (ring != null) {
          if (ringCount == ringNumbers.length) {
            // The buffer doubles when full: finding Ring5 with all five slots taken grows it to
            // ten.
            ringNumbers = Arrays.copyOf(ringNumbers, ringCount * 2);
          }
          String number = SimpleIcmSettings.stringAt(ring, "Number.Number._");
          String name = SimpleIcmSettings.stringAt(ring, "PresentationName._");
          ringNumbers[ringCount] = new SimplePhoneNumber(name, number);
          ringCount++;
        }
      } while (ring != null);
      // Without Ring0 the scan stops at once and ringDestinations is not assigned; otherwise the
      // entries found are copied into an array of exactly that size.
      if (ringCount > 0) {
        simpleICM.ringDestinations = new SimplePhoneNumber[ringCount];
        System.arraycopy(ringNumbers, 0, simpleICM.ringDestinations, 0, ringCount);
      }

      // Each condition in Action.Ifs becomes a rule placed in a slot by its condition class.
      // ProfileECMAvailable is read first, so a withheld, VIP or unwanted rule seen again replaces
      // the earlier one in its slot but gets the normal action. This holds whether the repeat is
      // in ProfileECMAdvanced or later in the same list.
      String[] ruleProfiles = {"ProfileECMAvailable", "ProfileECMAdvanced"};
      for (int i = 0; i < 2; i++) {
        String ruleProfile = ruleProfiles[i];
        JSONObject profile = simpleICM.findEntry(data, "Profiles", ruleProfile, null);
        if (profile != null) {
          JSONArray conditions = SimpleIcmSettings.arrayAt(profile, "Action.Ifs");
          int length = conditions.length();
          for (int j = 0; j < length; j++) {
            JSONObject condition = conditions.optJSONObject(j);
            String conditionClass = SimpleIcmSettings.stringAt(condition, "Condition._CLASS");
            IcmRule.Action action = simpleICM.actionForRuleSet(SimpleIcmSettings.stringAt(condition, "Action.RuleSetId._"));
            IcmRule rule = new IcmRule();
            IcmRule previous = null;
            if ("ICM_IsAnonymousCall".equals(conditionClass)) {
              previous = simpleICM.withheldRule;
              simpleICM.withheldRule = rule;
              rule.name = "withheld";
            } else if ("ICM_InContactGroup".equals(conditionClass)) {
              String groupId = SimpleIcmSettings.stringAt(condition, "Condition.ContactGroupId._");
              JSONObject group = null;
              int groupCount = contacts.groups.length();
              for (int k = 0; k < groupCount; k++) {
                JSONObject candidate = contacts.groups.optJSONObject(k);
                if (candidate != null && Intrinsics.areEqual(groupId, candidate.optString("UniqueID"))) {
                  group = candidate;
                  break;
                }
              }
              // When no group matches, or the group carries neither property, the rule is still
              // populated but stored in no slot, and previous stays null.
              if (group != null) {
                if (simpleICM.hasProperty(group, "@EcmVipCallers=true")) {
                  previous = simpleICM.vipRule;
                  simpleICM.vipRule = rule;
                  rule.name = "vip";
                } else if (simpleICM.hasProperty(group, "@EcmUnwantedCallers=true")) {
                  previous = simpleICM.unwantedRule;
                  simpleICM.unwantedRule = rule;
                  rule.name = "unwanted";
                }
              }
            } else {
              // Any other condition class, null included, fills the normal slot; previous is never
              // set here, so this rule keeps the action of its own rule set.
              simpleICM.normalRule = rule;
              rule.name = "normal";
            }

            // A rule that replaces one already seen falls back to the normal action
            if (previous != null) {
              action = normalAction;
            }
            simpleICM.populateRule(data, action, rule);
          }

          // Only ProfileECMAvailable has its Otherwise rule set applied. It goes to the normal
          // rule, which is created first when no condition made one.
          if (!"ProfileECMAdvanced".equals(ruleProfile)) {
            if (simpleICM.normalRule == null) {
              simpleICM.normalRule = new IcmRule();
              simpleICM.normalRule.name = "normal";
            }
            simpleICM.populateRule(data,
                simpleICM.actionForRuleSet(SimpleIcmSettings.stringAt(profile, "Action.Otherwise.RuleSetId._")),
                simpleICM.normalRule);
          }
        }
      }

      // An absent timeout object leaves null; an object without a "_" value gives 0, the optInt
      // default.
      JSONObject timeout = SimpleIcmSettings.objectAt(data, "MasterNarrative.DefaultRingTimeout");
      simpleICM.defaultRingTimeout = timeout == null ? null : Integer.valueOf(timeout.optInt("_"));
    } else {
      simpleICM.ecmMode = false;
      simpleICM.rawData = data;
      Iterator<String> keys = data.keys();
      while (keys.hasNext()) {
        keys.next();
      }

      String activeName = simpleICM.activeProfileName(data);
      // With no active name, the time based entry is the one selected.
      String selectedName = activeName == null ? "DummyProfileTimebased" : activeName;
      try {
        simpleICM.rawData.getJSONObject("MasterNarrative").toString(2);
      } catch (JSONException e) {
        SimpleIcmSettings.logger.errorWithStack("oops", e);
      }

      String forwardNumber;
      // The strict getters throw on any missing step of Number.Number._. That is caught and
      // treated like an absent entry, so no forward profile is added.
      try {
        JSONObject forward = simpleICM.findEntry(data, "PersonalDestinations", "PersonalDestinationForward", null);
        if (forward != null) {
          forwardNumber = forward.getJSONObject("Number").getJSONObject("Number").getString("_");
        } else {
          forwardNumber = null;
        }
      } catch (Exception e) {
        SimpleIcmSettings.logger.errorWithStack("Couldn't parse personaldestinations", e);
        forwardNumber = null;
      }

      JSONArray profileArray = SimpleIcmSettings.arrayAt(data, "Profiles");
      int length = profileArray.length();
      // Room for the server profiles, the time based one and, if known, the forward one
      int count = length + 1;
      if (forwardNumber != null) {
        count++;
      }

      // Layout example: three server profiles and a forward number give count 5, with server
      // entries at 0 to 2, the forward entry at 3 and the time based entry at 4. Without a forward
      // number count is 4 and the time based entry sits at 3.
      CallForwardProfile[] profiles = new CallForwardProfile[count];
      if (forwardNumber != null) {
        String forwardLabel = context.getString(R.string.icm_forward_to, forwardNumber);
        profiles[count - 2] = new CallForwardProfile("ProfileForward", forwardLabel);
      }

      // Selection starts at the time based entry. The loop has no break, so when several server
      // profiles match selectedName the last one wins.
      int activeIndex = count - 1;
      String timeBasedLabel = context.getString(R.string.icm_time_based);
      profiles[activeIndex] = new CallForwardProfile("DummyProfileTimebased", timeBasedLabel);

      for (int i = 0; i < length; i++) {
        try {
          profiles[i] = CallForwardProfile.fromJson(context, profileArray.getJSONObject(i));
          if (!selectedName.equals(profiles[i].profileId)) {
            continue;
          }
        } catch (JSONException e) {
          SimpleIcmSettings.logger.errorWithStack("Failed to parse ICM Profile", e);
          continue;
        }

        activeIndex = i;
        try {
          data.getJSONObject("MasterNarrative").getJSONArray("ActiveChoice").getJSONObject(0).getInt("_");
        } catch (JSONException e) {
          SimpleIcmSettings.logger.errorWithStack("Failed to parse ICM Profile", e);
        }
      }

      // When the selected server profile is ProfileForward and the ForwardingRuleForward action
      // class is anything but ICM_Voicemail, selection moves to the forward entry at count - 2. A
      // missing rule or a parse failure keeps the server entry.
      if (forwardNumber != null && Intrinsics.areEqual("ProfileForward", profiles[activeIndex].profileId)) {
        try {
          JSONObject forwardRule = simpleICM.findEntry(data, "Rules", "ForwardingRuleForward", null);
          if (forwardRule != null) {
            forwardRule.toString(2);
            if (!"ICM_Voicemail".equals(forwardRule.getJSONObject("Action").getString("_CLASS"))) {
              activeIndex = count - 2;
            }
          }
        } catch (JSONException e) {
          SimpleIcmSettings.logger.errorWithStack("Failed parsing rules", e);
        }
      }

      // Both fields change under the settings' lock, so a reader holding the same lock sees the
      // list and its selected entry together.
      synchronized (simpleICM) {
        simpleICM.selectedProfile = profiles[activeIndex];
        simpleICM.profiles = profiles;
      }

      // Only the non-ECM result is cached here; ECM results go to CallManagerStore below.
      ServiceHolder.instance = simpleICM;
    }

    // Defaults for missing rules: normal and VIP calls ring, withheld calls get the normal action,
    // and unwanted calls are rejected. The non-ECM branch assigns none of these rules itself.
    if (simpleICM.normalRule == null) {
      simpleICM.normalRule = new IcmRule();
      simpleICM.normalRule.action = ringAction;
      simpleICM.normalRule.name = "normal";
    }

    if (simpleICM.withheldRule == null) {
      simpleICM.withheldRule = new IcmRule();
      simpleICM.withheldRule.action = normalAction;
      simpleICM.withheldRule.name = "withheld";
    }

    if (simpleICM.vipRule == null) {
      simpleICM.vipRule = new IcmRule();
      simpleICM.vipRule.action = ringAction;
      simpleICM.vipRule.name = "vip";
    }

    if (simpleICM.unwantedRule == null) {
      simpleICM.unwantedRule = new IcmRule();
      simpleICM.unwantedRule.action = IcmRule.Action.REJECT;
      simpleICM.unwantedRule.name = "unwanted";
    }

    String structureMessage = "ICM structure is " + simpleICM;
    boolean ecmMode;
    synchronized (simpleICM) {
      ecmMode = simpleICM.ecmMode;
    }

    // In ECM mode the settings go to CallManagerStore. The profile is then sent for mailboxNumber
    // through a MailboxProfileSender taken from Koin's root scope.
    if (ecmMode) {
      CallManagerStore.instance.update(simpleICM);
      MailboxProfileSender sender = (MailboxProfileSender) KoinJavaComponent.getKoin().getScopeRegistry().getRootScope().get(
              Reflection.getOrCreateKotlinClass(MailboxProfileSender.class), null, null);
      // The name of the SimpleIcmSettings profile must match a MailboxProfileSender.Profile constant,
      // or valueOf throws.
      sender.sendProfile(this.mailboxNumber,
              MailboxProfileSender.Profile.valueOf(simpleICM.profile.name()));
    }

    Intent intent = new Intent("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.CALL_MANAGER_CHANGED");
    broadcaster().sendBroadcast(intent);
  }

  /**
   * Reports support unconditionally.
   */
  @Override
  public boolean isSupported() {
    return true;
  }
}
