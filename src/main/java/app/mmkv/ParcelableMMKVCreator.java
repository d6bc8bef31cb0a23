/*
 * Rebuilds a ParcelableMMKV from a Parcel by reading the mmap ID, two file descriptors and the
 * crypt key, in the order they were written. It returns null unless both descriptors are present.
 */
package app.mmkv;

import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;

import com.tencent.mmkv.ParcelableMMKV;

public final class ParcelableMMKVCreator implements Parcelable.Creator {

    @Override
    public Object createFromParcel(Parcel source) {
        String mmapID = source.readString();
        ParcelFileDescriptor pfdMeta = ParcelFileDescriptor.CREATOR.createFromParcel(source);
        ParcelFileDescriptor pfdData = ParcelFileDescriptor.CREATOR.createFromParcel(source);
        String cryptKey = source.readString();
        if (pfdMeta != null && pfdData != null) {
            // detachFd moves ownership of each raw descriptor to the new object, so closing the
            // wrappers does not close it.
            return new ParcelableMMKV(mmapID, pfdMeta.detachFd(), pfdData.detachFd(), cryptKey);
        }

        return null;
    }

    @Override
    public Object[] newArray(int size) {
        return new ParcelableMMKV[size];
    }
}
