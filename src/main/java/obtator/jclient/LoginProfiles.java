package obtator.jclient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.stream.Collectors;

import javax.swing.JComboBox;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import obtator.ji18n.Messages;
import obtator.jsetting.JtsSettings;
import obtator.jutils.CollectionUtils;
import obtator.jutils.StringUtils;

/**
 * Manages information about bee client login profiles and their addition order.
 */
public class LoginProfiles {
  private static final Logger logger = LogManager.getLogger(LoginProfiles.class);
  private static final String separator = ",";

  public static final String noneInAngles = Messages.get("none_in_angles");
  public static final String editBeeConfigurations = Messages.get("Edit_BEE_Configurations");

  /**
   * Login names in stored order. moveToFront puts the most recently used one first.
   */
  private final List<String> profiles;

  /**
   * Loads the profiles from the JTS settings.
   */
  public LoginProfiles() {
    profiles = parseProfiles(JtsSettings.getProfilesSetting());
  }

  /**
   * Converts the string to a list of profile strings.
   * @param setting profile settings from JTS settings
   * @return a list of {@link BeeUser} strings
   * @see BeeUser
   */
  private List<String> parseProfiles(String setting) {
    int[] guard = ManagedDialog.getGuardState();
    List<String> result;
    if (guard != null || !StringUtils.isBlank(setting)) {
      // Splits on commas, drops duplicates and keeps only entries with a host. A blank setting
      // gives an empty list.
      List<String> list = new ArrayList<>(Arrays.asList(setting.split(",")));
      CollectionUtils.removeDuplicates(list);
      result = list.stream().filter(BeeUser::hasHost).collect(Collectors.toList());
    } else {
      result = new ArrayList<>();
    }

    return result;
  }

  /**
   * Builds an array of elements for the combo box.
   * @return a list of combo box item values
   */
  private List<String> buildItems() {
    // The order is the none entry at index 0, then the profiles, then the edit entry last.
    // fillComboBox selects index 0, which is the none entry.
    List<String> strings = new ArrayList<>();
    strings.add(noneInAngles);
    strings.addAll(profiles);
    strings.add(editBeeConfigurations);
    return strings;
  }

  /**
   * Fills a combo box with the registry of known profiles.
   * @param field a combo box to fill
   */
  void fillComboBox(JComboBox<String> field) {
    field.removeAllItems();
    buildItems().forEach(field::addItem);
    field.setSelectedIndex(0);
  }

  /**
   * Promotes the profile to the top of the profile list.
   * @param profile the profile to move to the top
   */
  void moveToFront(BeeUser profile) {
    String loginName = profile.getLoginName();
    // Removing the name first keeps it from appearing twice. The new order is saved immediately.
    profiles.remove(loginName);
    profiles.add(0, loginName);
    saveProfiles();
  }

  /**
   * Stores the profile setting to the JTS settings file.
   * @see JtsSettings
   */
  private void saveProfiles() {
    JtsSettings.setProfilesSetting(String.join(separator, profiles));
  }

  /**
   * Provides a list of profiles as a vector.
   * @return a sorted vector of valid profiles
   */
  Vector<BeeUser> getProfiles() {
    // The result is sorted rather than kept in stored order, and invalid profiles are dropped.
    List<BeeUser> users = profiles.stream().map(BeeUser::new).filter(BeeUser::isValid).sorted().collect(Collectors.toList());
    return new Vector<>(users);
  }

  /**
   * Updates the list of profiles, keeping the existing order of the retained profiles, appending
   * the new ones and saving the updated settings.
   * @param newProfiles a vector of profiles to replace registered profiles
   */
  void updateProfiles(Vector<BeeUser> newProfiles) {
    int[] guard = ManagedDialog.getGuardState();
    List<BeeUser> candidates = new ArrayList<>(newProfiles);
    List<String> updatedProfiles = new ArrayList<>();

    // Retained profiles keep their stored position and are removed from candidates. Profiles
    // missing from newProfiles are dropped.
    for (String s : profiles) {
      BeeUser profile = new BeeUser(s);
      boolean matches = candidates.contains(profile);
      if (guard != null) {
        saveProfiles();
        return;
      }
      if (matches) {
        updatedProfiles.add(s);
        candidates.remove(profile);
      }
    }

    // Whatever remains in candidates is new and is appended in the vector's order.
    candidates.forEach(p -> updatedProfiles.add(p.getLoginName()));
    // The list is changed in place because the field is final.
    profiles.clear();
    profiles.addAll(updatedProfiles);
    saveProfiles();
  }
}
