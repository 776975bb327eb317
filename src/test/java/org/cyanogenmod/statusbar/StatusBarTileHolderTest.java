/*
 * Checks the tile holder interface in the two ways a caller can reach it. One is a binder that
 * only forwards transactions, so the tile has to be written to and read back from a Parcel. The
 * other is the holder object itself, where null results and thrown RemoteExceptions reach the
 * caller unchanged. Holder plays the side that owns the tile and always returns the one it was
 * built with.
 */
package org.cyanogenmod.statusbar;

import static org.junit.Assert.*;

import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.UserHandle;

import cyanogenmod.app.CustomTile;
import cyanogenmod.app.StatusBarPanelCustomTile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.cyanogenmod.statusbar.StatusBarTileHolder.StatusBarTileHolderStub;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StatusBarTileHolderTest {
    /** Plays the system that holds the tile. */
    private static class Holder extends StatusBarTileHolderStub {
        private final StatusBarPanelCustomTile tile;

        Holder(StatusBarPanelCustomTile tile) {
            this.tile = tile;
        }

        @Override
        public StatusBarPanelCustomTile getCustomTile() throws RemoteException {
            return tile;
        }
    }

    @Test
    public void callerGetsTheHeldTileThroughAParcel() throws RemoteException {
        CustomTile custom = new CustomTile();
        custom.label = "Wi-Fi";
        StatusBarPanelCustomTile held = new StatusBarPanelCustomTile("com.example.tiles", "com.example.tiles", "com.example.tiles",
                7, "wifi", 10001, 0, custom, UserHandle.of(10));

        Holder holder = new Holder(held);
        // A caller in another process holds only a binder that passes each call on.
        Binder remote = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                // Binder.transact runs the holder's own onTransact on the same data and reply
                // parcels.
                return holder.transact(code, data, reply, flags);
            }
        };
        // This anonymous Binder never attaches an interface, so asInterface cannot return a local
        // object and the call has to go through the parcels.
        StatusBarPanelCustomTile got = StatusBarTileHolderStub.asInterface(remote).getCustomTile();

        // A different object with equal fields shows the tile was rebuilt from the reply Parcel
        // rather than passed by reference.
        assertNotSame(held, got);
        assertEquals("com.example.tiles", got.getPackage());
        assertEquals(7, got.getId());
        assertEquals("wifi", got.getTag());
        assertEquals(UserHandle.of(10), got.getUser());
        assertEquals("Wi-Fi", got.getCustomTile().label);
    }

    @Test
    public void nullTileNullBinderAndHolderException() throws RemoteException {
        assertNull(StatusBarTileHolderStub.asInterface(null));
        // Given the holder itself, the call is local, and a null tile comes back as null.
        assertNull(StatusBarTileHolderStub.asInterface(new Holder(null)).getCustomTile());
        Holder failing = new Holder(null) {
            @Override
            public StatusBarPanelCustomTile getCustomTile() throws RemoteException {
                throw new RemoteException("holder gone");
            }
        };
        try {
            StatusBarTileHolderStub.asInterface(failing).getCustomTile();
            fail();
        } catch (RemoteException e) {
            // The matching message shows the caller gets the holder's own exception, not one
            // raised by the binder layer.
            assertEquals("holder gone", e.getMessage());
        }
    }
}
