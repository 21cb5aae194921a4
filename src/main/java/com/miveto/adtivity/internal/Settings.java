/*
 * Mutable holder for user targeting values plus a free-form misc map, with a copy constructor for
 * duplicating a set.
 */
package com.miveto.adtivity.internal;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds a container for a set of flexible settings
 */
public class Settings {
	/**
	 * toString returns the short code, so Male prints M and Unknown prints unknown.
	 */
	public enum Gender {
		Unknown("unknown"),
		Male("M"),
		Felmale("F");

		private String _gender;

		Gender(String gender) {
			_gender = gender;
		}

		@Override
		public String toString() {
			return _gender;
		}
	}

	public String userAge;
	public Gender userGender;
	public double userLongitude;
	public double userLatitude;
	public String userFacebookId;
	public String userPuid;
	public Map<String, Object> misc;

	public Settings() {
		userAge = null;
		userGender = Gender.Unknown;
		userLongitude = 0.;
		userLatitude = 0.;
		userFacebookId = null;
		userPuid = null;
		misc = new HashMap<String, Object>();
	}

	public Settings(Settings sourceSettings) {
		userAge = sourceSettings.userAge;
		userGender = sourceSettings.userGender;
		userLongitude = sourceSettings.userLongitude;
		userLatitude = sourceSettings.userLatitude;
		userFacebookId = sourceSettings.userFacebookId;
		userPuid = sourceSettings.userPuid;
		// A new map, so adding or removing keys leaves the source alone; the values themselves are
		// shared.
		misc = new HashMap<String, Object>(sourceSettings.misc);
	}
}
