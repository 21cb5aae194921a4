/*
 * Models identities for the identify call. An Identity pairs a type with an identifier, and the
 * response lists IdentifiedIdentity entries that add the users matched to each. Equality and
 * hashing use only the type and identifier, so identities can be set members.
 */
package com.renvifen.jarcore.login.datasource;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.renvifen.core.modules.home.api.v3.User;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class IdentityPostResponse
{
	@Expose private ArrayList<IdentifiedIdentity> identities;

	public List<IdentifiedIdentity> getIdentities()
	{
		return identities;
	}

	public static class Identity
	{
		@Expose private IdentityType type;
		@Expose private String identifier;

		public Identity() {}

		public Identity(IdentityType type, String identifier)
		{
			this.type = type;
			this.identifier = identifier;
		}

		@Nullable
		public String getEmail()
		{
			// Only email-type identities return their identifier here; phone and Facebook ones
			// give null.
			return type == IdentityType.EmailAddress ? identifier : null;
		}

		@Override
		public boolean equals(Object o)
		{
			if (o instanceof Identity) {
				Identity other = (Identity) o;

				// The instanceof test means an IdentifiedIdentity equals a plain Identity with the
				// same pair, and its users are ignored.
				return other.identifier.equals(identifier) && other.type.equals(type);
			}

			return false;
		}

		@Override
		public int hashCode()
		{
			// This matches equals: identifier "x" with EmailAddress hashes the string
			// "xEmailAddress".
			return (identifier + type.toString()).hashCode();
		}
	}

	public static class IdentifiedIdentity extends Identity
	{
		@Expose private ArrayList<User> users;

		public IdentifiedIdentity() {}

		public IdentifiedIdentity(IdentityType type, String identifier)
		{
			super(type, identifier);
		}

		public List<User> getUsers()
		{
			return users;
		}
	}

	public enum IdentityType
	{
		@SerializedName("FacebookUserId") FacebookUserId,
		@SerializedName("EmailAddress") EmailAddress,
		@SerializedName("PhoneNumber") PhoneNumber
	}
}
