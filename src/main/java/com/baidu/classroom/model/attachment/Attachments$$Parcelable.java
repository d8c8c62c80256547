/*
 * Flattens an Attachments into an Android Parcel and rebuilds it from one, so the object can
 * travel in Intents and Bundles. writeToParcel and the creator's readFromParcel each start a fresh
 * IdentityCollection and pass it to the static write and read. Those keep one number per instance,
 * so an object seen twice in the same parcel is written once and restored as the same object. The
 * seven fields must be written, read and passed to the Attachments constructor in one matching
 * order; changing one side alone shifts every later value.
 */
package com.baidu.classroom.model.attachment;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class Attachments$$Parcelable implements Parcelable, ParcelWrapper<Attachments> {
    private Attachments attachments$$0;
    public static final Attachments$$Parcelable.ParcelableCreator CREATOR = new ParcelableCreator();

    public Attachments$$Parcelable(Attachments attachments$$2) {
        this.attachments$$0 = attachments$$2;
    }

    @Override
    public void writeToParcel(Parcel parcel$$0, int flags) {
        write(this.attachments$$0, parcel$$0, flags, new IdentityCollection());
    }

    /**
     * The first time an instance is seen, put assigns it a number that is written ahead of its
     * fields. A later sighting within the same IdentityCollection writes only that number, which
     * read resolves back to the earlier object.
     */
    public static void write(Attachments attachments$$1, Parcel parcel$$1, int flags$$0, IdentityCollection identityMap$$0) {
        int identity$$0 = identityMap$$0.getKey(attachments$$1);
        if(identity$$0 != -1) {
            parcel$$1.writeInt(identity$$0);
        } else {
            parcel$$1.writeInt(identityMap$$0.put(attachments$$1));
            parcel$$1.writeString(attachments$$1.attachmentId);
            parcel$$1.writeString(attachments$$1.attachmentName);
            parcel$$1.writeInt(attachments$$1.attachmentType);
            parcel$$1.writeInt(attachments$$1.category);
            parcel$$1.writeString(attachments$$1.category_extend);
            parcel$$1.writeLong(attachments$$1.size);
            parcel$$1.writeString(attachments$$1.url);
        }

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public Attachments getParcel() {
        return this.attachments$$0;
    }

    public static Attachments read(Parcel parcel$$3, IdentityCollection identityMap$$1) {
        int identity$$1 = parcel$$3.readInt();
        Attachments attachments$$3;
        // A number already in the map points to an object restored earlier in this parcel. The
        // exception is a number that is still only reserved: that object is still being rebuilt,
        // and something inside it refers back to it.
        if(identityMap$$1.containsKey(identity$$1)) {
            if(identityMap$$1.isReserved(identity$$1)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }

            attachments$$3 = (Attachments)identityMap$$1.get(identity$$1);
        } else {
            // The slot is reserved before the fields are read, so a self-reference met during
            // construction hits the isReserved check above. The put below then swaps the
            // reservation for the finished object.
            int reservation$$0 = identityMap$$1.reserve();
            String string$$0 = parcel$$3.readString();
            String string$$1 = parcel$$3.readString();
            int int$$0 = parcel$$3.readInt();
            int int$$1 = parcel$$3.readInt();
            String string$$2 = parcel$$3.readString();
            long long$$0 = parcel$$3.readLong();
            String string$$3 = parcel$$3.readString();
            attachments$$3 = new Attachments(string$$0, string$$1, int$$0, int$$1, string$$2, long$$0, string$$3);

            identityMap$$1.put(reservation$$0, attachments$$3);
        }

        return attachments$$3;
    }

    public static final class ParcelableCreator implements Creator {
        @Override
        public Object createFromParcel(Parcel parcel) {
            return readFromParcel(parcel);
        }

        @Override
        public Object[] newArray(int i) {
            return allocateArray(i);
        }

        /**
         * Each call gets its own IdentityCollection, so shared instances are only recognised
         * within one top-level parcel.
         */
        public Attachments$$Parcelable readFromParcel(Parcel parcel$$2) {
            return new Attachments$$Parcelable(Attachments$$Parcelable.read(parcel$$2, new IdentityCollection()));
        }

        public Attachments$$Parcelable[] allocateArray(int size) {
            return new Attachments$$Parcelable[size];
        }
    }
}
