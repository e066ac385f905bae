/*
 * Rebuilds a GoogleSignInAccount from a parcel written as a sequence of headed fields.
 * ParcelReader.readHeader gives the end position of the object, and the loop then reads one field
 * header at a time until it reaches that end. Each header's id picks the matching ParcelReader
 * read, and the value goes into a local. The account is built from all the locals at once after
 * ParcelReader.ensureAtEnd is called with that end.
 */
package app.auth;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Scope;

import parcel.ParcelReader;

import java.util.ArrayList;

/**
 * Reads {@link GoogleSignInAccount} instances from parcels
 */
public final class GoogleSignInAccountCreator implements Parcelable.Creator {
	@Override
	public final Object[] newArray(final int n) {
		return new GoogleSignInAccount[n];
	}
	@Override
	public final Object createFromParcel(final Parcel parcel) {
		final int end = ParcelReader.readHeader(parcel);
		int versionCode = 0;
		String id = null;
		String idToken = null;
		String email = null;
		String displayName = null;
		Uri photoUrl = null;
		String serverAuthCode = null;
		String obfuscatedIdentifier = null;
		ArrayList grantedScopes = null;
		String givenName = null;
		String familyName = null;
	
		long expirationTimeSecs = 0L;
		while(parcel.dataPosition() < end) {
			final int header = parcel.readInt();
			// The low 16 bits of the header are the field id. Fields missing from the parcel keep
			// their initial null or zero. Ids with no case go to skipUnknownField, so extra fields
			// do not stop decoding.
			switch((char)header) {
			case    1: versionCode = ParcelReader.readInt(header, parcel); break;
			case    2: id = ParcelReader.readString(header, parcel); break;
			case    3: idToken = ParcelReader.readString(header, parcel); break;
			case    4: email = ParcelReader.readString(header, parcel); break;
			case    5: displayName = ParcelReader.readString(header, parcel); break;
			case    6: photoUrl = ParcelReader.readParcelable(parcel, header, Uri.CREATOR); break;
			case    7: serverAuthCode = ParcelReader.readString(header, parcel); break;
			case    8: expirationTimeSecs = ParcelReader.readLong(header, parcel); break;
			case    9: obfuscatedIdentifier = ParcelReader.readString(header, parcel); break;
			case   10: {
				final int size 	  = ParcelReader.readSize(header, parcel);
				final int dataPos = parcel.dataPosition();
				if(size == 0) {
					grantedScopes = null;
					break;
				}

				{
					final ArrayList<Scope> scopes = parcel.createTypedArrayList(Scope.CREATOR);
					// Jumping to the recorded field end, rather than relying on where the list
					// read stopped, keeps the next header aligned even if the list used fewer
					// bytes than the size says.
					parcel.setDataPosition(dataPos + size);
					grantedScopes = scopes; 
				}
				break;
			}
			case   11: givenName = ParcelReader.readString(header, parcel); break;
			case   12: familyName = ParcelReader.readString(header, parcel); break;
			default:  ParcelReader.skipUnknownField(header, parcel); break;
			}
		}
		ParcelReader.ensureAtEnd(end, parcel);
		return new GoogleSignInAccount(versionCode, id, idToken, email, displayName, photoUrl, serverAuthCode, expirationTimeSecs, obfuscatedIdentifier, grantedScopes, givenName, familyName);
	}
}
