/*
 * Rebuilds a Thing from a safe-parcel stream using the same header-then-fields loop. Ids 1 to 4
 * fill a Bundle, a nested zzac and two strings, id 1000 carries an int version, and any other id
 * is skipped. Once ensureAtEnd confirms the payload stopped where the header said, the values are
 * passed to the Thing constructor.
 */
package app.indexing;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.firebase.appindexing.internal.Thing;
import com.google.firebase.appindexing.internal.zzac;

public final class ThingCreator implements Parcelable.Creator
{

    @Override
    public final Object createFromParcel(Parcel parcel)
    {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        Bundle bundle = null;
        zzac parcelable = null;
        String stringField3 = null;
        String stringField4 = null;
        // Stays 0 when the parcel has no field 1000.
        int version = 0;
        while (parcel.dataPosition() < end)
        {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header))
            {
            case 1:
                bundle = SafeParcelReader.createBundle(parcel, header);
                break;

            case 2:
                // The nested value is decoded by zzac's own CREATOR.
                parcelable = SafeParcelReader.createParcelable(parcel, header, zzac.CREATOR);
                break;

            case 3:
                stringField3 = SafeParcelReader.createString(parcel, header);
                break;

            case 4:
                stringField4 = SafeParcelReader.createString(parcel, header);
                break;

            case 1000:
                version = SafeParcelReader.readInt(parcel, header);
                break;

            default:
                SafeParcelReader.skipUnknownField(parcel, header);
                break;
            }
        }

        SafeParcelReader.ensureAtEnd(parcel, end);
        // Argument order differs from field order: version (id 1000) comes first, followed by ids
        // 1, 2, 3 and 4.
        return new Thing(version, bundle, parcelable, stringField3, stringField4);
    }

    @Override
    public final Object[] newArray(int i)
    {
        // Typed Thing array, as Parcelable.Creator requires for unparceling arrays.
        return new Thing[i];
    }

}
