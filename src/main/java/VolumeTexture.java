/*
 * Creates a Direct3D volume texture of width × height × depth texels and fills it from a byte
 * array. The constructor locks the whole box, and if the check on the lock's result passes it
 * copies the data in and unlocks. It copies in one block when the locked slice pitch equals a
 * packed slice, slice by slice when only the row pitch matches, and row by row otherwise.
 * getTexture returns the native texture only for a guard below -53.
 */
import jagdx.IDirect3DBaseTexture;
import jagdx.IDirect3DVolumeTexture;
import jagdx.PixelBuffer;
import jagdx.uo;

final class VolumeTexture extends GpuResource
        implements Disposable
{

    private int depth;
    private int height;
    private IDirect3DVolumeTexture volumeTexture;
    private int width;

    public final void dispose(int guard)
    {
        DeviceState.releaseResource(this, -4103);
        if (guard >= -37)
        {
            this.dispose(47);
        }

    }

    VolumeTexture(GraphicsDevice device, MemoryPool pool, int width, int height, int depth, byte[] data)
    {
        super(device, pool, Capability.volumeFormat, false, depth * (width * height));
        this.height = height;
        this.width = width;
        this.depth = depth;
        this.volumeTexture = DeviceState.device.a(width, height, depth, 1, 0, GraphicsDevice.toNativeFormat(this.format, pool, (byte) 83), 1);
        PixelBuffer lockedBox = DeviceState.pixelBuffer;
        int hresult = this.volumeTexture.LockBox(0, 0, 0, 0, width, height, depth, 0, lockedBox);
        if (uo.a(hresult, true))
        {
            // A packed row is bytesPerTexel × width bytes; with 4 bytes per texel and width 4 that
            // is 16, and a 4-row slice is 64.
            int rowBytes = Limits.bytesPerTexel * this.width;
            int sliceElements = this.height * rowBytes;
            int elements = lockedBox.getSlicePitch();
            if (sliceElements == elements)
            {
                // tightly packed: copy all slices at once
                lockedBox.a(data, 0, 0, this.depth * (rowBytes * this.height));
            }
            else
            {
                int rowPitch = lockedBox.getRowPitch();
                if (rowBytes == rowPitch)
                {
                    // ~depthSlice > ~depth holds exactly when depthSlice < depth; each slice
                    // copies whole from slice × packed size to slice × slice pitch.
                    for (int depthSlice = 0; ~depthSlice > ~this.depth; depthSlice++)
                    {
                        lockedBox.a(data, depthSlice * sliceElements, elements * depthSlice, sliceElements);
                    }
                }
                else
                {
                    for (int depthSlice = 0; this.depth > depthSlice; depthSlice++)
                    {
                        for (int row = 0; row < this.height; row++)
                        {
                            // The destination is slice × slice pitch + row × row pitch, since
                            // subtracting the negated product adds it.
                            lockedBox.a(data, sliceElements * depthSlice + rowBytes * row, elements * depthSlice - -(row * rowPitch), rowBytes);
                        }
                    }
                }
            }

            this.volumeTexture.UnlockBox(0);
        }
    }

    final IDirect3DBaseTexture getTexture(int guard)
    {
        if (guard >= -53)
        {
            return null;
        }
        return this.volumeTexture;
    }

    public final void renderWith(Event filteredData, boolean make)
    {
        if (!make)
        {
            super.renderWith(filteredData, make);
        }

    }
}
