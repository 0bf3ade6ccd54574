/*
 * Builds a Direct3D vertex declaration from vertex streams. Every element of every stream is
 * visited in order; each recognised type is added with its stream index, a declaration type, a
 * usage code, a usage index and its byte offset in that stream. Texture coordinates get
 * consecutive usage indices across all streams, and the finished collection is turned into
 * vertexDecl by the device.
 */
import jagdx.IDirect3DVertexDeclaration;
import jagdx.VertexElementCollection;

public class dxVertexLayout extends VertexLayoutBase
{
	IDirect3DVertexDeclaration vertexDecl;

	dxVertexLayout(GraphicsDevice gd, VertexStream[] vs)
	{
		VertexElementCollection vec = new VertexElementCollection(gd.d3dContext);

		int texCoordIndex = 0;

		for (int streamIdx = 0; streamIdx < vs.length; streamIdx++)
		{
			VertexStream vertStream = vs[streamIdx];
			// The offset restarts for each stream and grows by every element's size, even for
			// unrecognised types, so later elements keep their true positions. After a 12-byte
			// position, a normal sits at offset 12.
			int elementOffset = 0;
			for (int elementIdx = 0; elementIdx < vertStream.getElementCount(122); elementIdx++)
			{
				VertexElementType elementType = vertStream.getElement(122, elementIdx);

				int elementSize = elementType.size;
				// Usage codes: 0 position, 3 normal, 10 color, 5 texture coordinate
				if (VertexElementType.POSITION == elementType)
				{
					// The second argument is the declaration type code: 0 to 3 for one to four
					// floats, 4 for a packed colour. Position and normal both use three floats.
					vec.addElement(streamIdx, 2, 0, 0, 0, elementOffset);
				}
				else if (VertexElementType.NORMAL == elementType)
				{
					vec.addElement(streamIdx, 2, 0, 3, 0, elementOffset);
				}
				else if (VertexElementType.COLOR == elementType)
				{
					vec.addElement(streamIdx, 4, 0, 10, 0, elementOffset);
				}
				else if (elementType == VertexElementType.TEXCOORD_1D)
				{
					// The index counts across streams, so 2D coordinates in two different streams
					// get usage indices 0 and 1.
					vec.addElement(streamIdx, 0, 0, 5, texCoordIndex++, elementOffset);
				}
				else if (elementType == VertexElementType.TEXCOORD_2D)
				{
					vec.addElement(streamIdx, 1, 0, 5, texCoordIndex++, elementOffset);
				}
				else if (elementType == VertexElementType.TEXCOORD_3D)
				{
					vec.addElement(streamIdx, 2, 0, 5, texCoordIndex++, elementOffset);
				}
				else if (VertexElementType.TEXCOORD_4D == elementType)
				{
					vec.addElement(streamIdx, 3, 0, 5, texCoordIndex++, elementOffset);
				}
				elementOffset += elementSize;
			}

		}

		// The collection must be finished before the device creates the declaration from it.
		vec.finish();

		vertexDecl = gd.d3dDevice.createVertexDeclaration(vec, null);
	}

}
