/*
 * int constants for the four kinds getMessageKind returns: 1 for non-media, 2 for uploading, 3 for
 * media neither ready nor uploading, 4 for ready media.
 */
package ru.pelraro.woof.chat;

public final
class MessageType
{
	public static final int TYPE_FIRST = 1;
	public static final int TYPE_SECOND = 2;
	public static final int TYPE_THIRD = 3;
	public static final int TYPE_FOURTH = 4;
	private static final int[] VALUES = new int[]{TYPE_FIRST, TYPE_SECOND, TYPE_THIRD, TYPE_FOURTH};

	protected
	MessageType()
	{
	}
}
