/*
 * Stores profile properties in the device data repository and reports each change to an optional
 * listener. Each typed setter maps to a fixed "sys." key, or to a caller-given name for custom
 * properties, and hands off to one of four save overloads chosen by value type. Every save follows
 * one rule: a null name does nothing, a null value deletes the key and reports a deletion, and any
 * other value is stored and reported as an update.
 */
package com.cydero.analytics;

import com.cydero.analytics.model.Gender;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class ProfilePropertiesEditorHandlerImpl implements ProfilePropertiesEditor {

	@NotNull
	private final DeviceDataRepository deviceDataRepository;

	/**
	 * May be null; changes are then stored without notice.
	 */
	@Nullable
	private final OnProfilePropertiesChanged onProfilePropertiesChanged;

	public ProfilePropertiesEditorHandlerImpl(@NotNull DeviceDataRepository deviceDataRepository,
	                                          @Nullable OnProfilePropertiesChanged onProfilePropertiesChanged) {
		this.deviceDataRepository = deviceDataRepository;
		this.onProfilePropertiesChanged = onProfilePropertiesChanged;
	}

	@Override
	public void setAge(int val) {
        // The int is widened to long so that the Long overload runs and the age is stored as a
        // Long.
        save("sys.age", (long)val);
	}

	@Override
	public void setGender(Gender val) {
		// A null gender is handled here because only its non-null abbreviation reaches the String
		// overload.
		if (val == null) {
			deviceDataRepository.delete("sys.gender");

            if (onProfilePropertiesChanged != null) {
                onProfilePropertiesChanged.onPropertyDeleted("sys.gender");
            }
			return;
		}

        save("sys.gender", val.getAbbrv());
	}

	@Override
	public void setUserName(String val) {
        save("sys.user_name", val);
	}

	@Override
	public void setUserId(String val) {
        save("sys.user_id", val);
	}

	@Override
	public void setUserEmail(String val) {
        save("sys.user_email", val);
	}

	@Override
	public void setFacebookId(String val) {
        save("sys.facebook_uid", val);
	}

	@Override
	public void setPushEnabled(boolean val) {
        // The primitive is boxed, so the Boolean overload runs and this value is never null.
        save("sys.push_enabled", val);
	}

	@Override
	public void setPushToken(String val) {
        save("sys.push_token", val);
	}

	@Override
	public void setStore(String val) {
        save("sys.store", val);
	}

	@Override
	public void setLat(Double val) {
        save("sys.lat", val);
	}

	@Override
	public void setLng(Double val) {
        save("sys.lng", val);
	}

	@Override
	public void setCustomProperty(String name, String val) {
		save(name, val);
	}

    @Override
    public void setCustomProperty(String name, Boolean val) {
        save(name, val);
    }

    @Override
    public void setCustomProperty(String name, Double val) {
        save(name, val);
    }

    @Override
	public void setCustomProperty(String name, Long val) {
        save(name, val);
	}

	/**
	 * The repository is changed before the listener is called, in both branches and in every
	 * overload.
	 */
	private void save(String name, String val) {
		if(name == null) {
			return;
		}
		if (val == null) {
			deviceDataRepository.delete(name);
            if (onProfilePropertiesChanged != null) {
			    onProfilePropertiesChanged.onPropertyDeleted(name);
            }
		} else {
			deviceDataRepository.set(name, val);

            if (onProfilePropertiesChanged != null) {
                onProfilePropertiesChanged.onPropertyUpdated(name, val);
            }
		}
	}

	/**
	 * Reached by setAge and by the Long custom setter.
	 */
	private void save(String name, Long val) {
		if(name == null) {
			return;
		}
		if (val == null) {
			deviceDataRepository.delete(name);
            if (onProfilePropertiesChanged != null) {
                onProfilePropertiesChanged.onPropertyDeleted(name);
            }
		} else {
			deviceDataRepository.set(name, val);

            if (onProfilePropertiesChanged != null) {
                onProfilePropertiesChanged.onPropertyUpdated(name, val);
            }
		}
	}

    /**
     * Reached by setLat, setLng and the Double custom setter; a null coordinate removes the stored
     * one.
     */
    private void save(String name, Double val) {
        if(name == null) {
            return;
        }
        if (val == null) {
            deviceDataRepository.delete(name);
            if (onProfilePropertiesChanged != null) {
                onProfilePropertiesChanged.onPropertyDeleted(name);
            }
        } else {
            deviceDataRepository.set(name, val);

            if (onProfilePropertiesChanged != null) {
                onProfilePropertiesChanged.onPropertyUpdated(name, val);
            }
        }
    }

    /**
     * Reached by setPushEnabled and by the Boolean custom setter.
     */
    private void save(String name, Boolean val) {
        if(name == null) {
            return;
        }
        if (val == null) {
            deviceDataRepository.delete(name);
            if (onProfilePropertiesChanged != null) {
                onProfilePropertiesChanged.onPropertyDeleted(name);
            }
        } else {
            deviceDataRepository.set(name, val);

            if (onProfilePropertiesChanged != null) {
                onProfilePropertiesChanged.onPropertyUpdated(name, val);
            }
        }
    }
}
