/*
 * Rebuilds a zzc object from a safe-parcel stream. The header gives the position where the payload
 * ends, and a loop reads tagged fields up to that point, storing each recognised id (1 to 7) in a
 * local and skipping any other id. Once the end position is confirmed, the seven values go to the
 * zzc constructor. Any field missing from the parcel stays null.
 */
package app.indexing;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.firebase.appindexing.internal.zzb;
import com.google.firebase.appindexing.internal.zzc;

public final class IndexableCreator
    implements Parcelable.Creator
{

    @Override
    public final Object createFromParcel(Parcel parcel)
    {
        // end is the absolute parcel position just past this object's payload, and the loop reads
        // until dataPosition reaches it.
        int end = SafeParcelReader.validateObjectHeader(parcel);
        String stringField1 = null;
        String stringField2 = null;
        String stringField3 = null;
        String stringField4 = null;
        zzb parcelable = null;
        String stringField6 = null;
        Bundle bundle = null;
        // Fields may arrive in any order, and a repeated id overwrites the value read earlier.
        while (parcel.dataPosition() < end)
        {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header))
            {
            default:
                // Unknown ids are skipped by their encoded size, so a parcel carrying extra fields
                // still parses.
                SafeParcelReader.skipUnknownField(parcel, header);
                break;

            case 1:
                stringField1 = SafeParcelReader.createString(parcel, header);
                break;

            case 2:
                stringField2 = SafeParcelReader.createString(parcel, header);
                break;

            case 3:
                stringField3 = SafeParcelReader.createString(parcel, header);
                break;

            case 4:
                stringField4 = SafeParcelReader.createString(parcel, header);
                break;

            case 5:
                // Field 5 is a nested parcelable decoded with zzb's own CREATOR.
                parcelable = SafeParcelReader.createParcelable(parcel, header, zzb.CREATOR);
                break;

            case 6:
                stringField6 = SafeParcelReader.createString(parcel, header);
                break;

            case 7:
                bundle = SafeParcelReader.createBundle(parcel, header);
                break;
            }
        }

        // Throws if the read position is not exactly at end, which catches a payload whose field
        // sizes don't add up.
        SafeParcelReader.ensureAtEnd(parcel, end);
        // Constructor arguments follow field ids 1 through 7 in order.
        return new zzc(stringField1, stringField2, stringField3, stringField4, parcelable, stringField6, bundle);
    }

    @Override
    public final Object[] newArray(int i)
    {
        return new zzc[i];
    }

}
