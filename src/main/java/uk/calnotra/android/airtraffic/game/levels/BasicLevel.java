/*
 * Holds a level's unique name, display name and description as immutable strings, rejecting null
 * for any of them, and bases equality and hashing on all three, so two instances with the same
 * values compare equal.
 */
package uk.calnotra.android.airtraffic.game.levels;

public class BasicLevel implements Level {

	private final String mUniqueName;
	private final String mFriendlyName;
	private final String mDescription;

	/**
	 * Each argument is checked before any field is set, so a failed check throws
	 * NullPointerException and no instance is created.
	 */
	public BasicLevel(String uniqueName, String friendlyName, String description) {
		if (uniqueName == null)
			throw new NullPointerException("unique name was null");
		if (friendlyName == null)
			throw new NullPointerException("friendlyName was null");
		if (description == null)
			throw new NullPointerException("description was null");

		mUniqueName = uniqueName;
		mFriendlyName = friendlyName;
		mDescription = description;
	}

	@Override
	public String getDescription() {
		return mDescription;
	}

	@Override
	public String getFriendlyName() {
		return mFriendlyName;
	}

	@Override
	public String getLevelName() {
		return mUniqueName;
	}

	@Override
	public int hashCode() {
		// Folds the three strings into one value with the multiplier 31, starting from 1, so the
		// result agrees with equals, which compares the same three fields.
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((mDescription == null) ? 0 : mDescription.hashCode());
		result = prime * result
				+ ((mFriendlyName == null) ? 0 : mFriendlyName.hashCode());
		result = prime * result
				+ ((mUniqueName == null) ? 0 : mUniqueName.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof BasicLevel))
			return false;
		BasicLevel other = (BasicLevel) obj;
		if (mDescription == null) {
			if (other.mDescription != null)
				return false;
		} else if (!mDescription.equals(other.mDescription))
			return false;
		if (mFriendlyName == null) {
			if (other.mFriendlyName != null)
				return false;
		} else if (!mFriendlyName.equals(other.mFriendlyName))
			return false;
		if (mUniqueName == null) {
			if (other.mUniqueName != null)
				return false;
		} else if (!mUniqueName.equals(other.mUniqueName))
			return false;
		return true;
	}

}
