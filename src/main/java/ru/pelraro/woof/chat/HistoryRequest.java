/*
 * Immutable set of four long values, built through a mutable builder whose public fields are
 * copied once by build.
 */
package ru.pelraro.woof.chat;

public final
class HistoryRequest
{
	final long requestId;
	final long pageSize;
	final long olderMsgId;
	final long timestamp;

	private
	HistoryRequest(final HistoryRequestBuilder historyRequestBuilder)
	{

		// The values are copied, so changing the builder after build leaves requests already built
		// unchanged. Fields never set stay 0.
		requestId = historyRequestBuilder.requestId;
		pageSize = historyRequestBuilder.pageSize;
		olderMsgId = historyRequestBuilder.olderMsgId;
		timestamp = historyRequestBuilder.timestamp;
	}

	public static
	HistoryRequestBuilder builder()
	{
		return new HistoryRequestBuilder();
	}

	public static final
	class HistoryRequestBuilder {
		public long requestId;
		public long pageSize;
		public long olderMsgId;
		public long timestamp;

		private
		HistoryRequestBuilder()
		{
		}

		public
		HistoryRequest build()
		{
			return new HistoryRequest(this);
		}
	}
}
