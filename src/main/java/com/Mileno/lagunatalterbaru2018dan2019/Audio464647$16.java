/*
 * Listens for a metadata fetch for one AudioItem. A downloaded result is applied to that item
 * through the owner, and the result text of a failed call is kept on the owner.
 */
package com.Mileno.lagunatalterbaru2018dan2019;

final class Audio464647$16 implements MetadataFetchTask2.DownloadListener {
	final Audio464647 owner;
	final AudioItem item;
	
	Audio464647$16(Audio464647 owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

			@Override
			public final void onDownloaded(StreamMetadata metadata) {
				// The metadata is applied to the item captured at construction, not to whatever
				// the owner is showing now.
				owner.applyMetadata(item, metadata);
			}
			
			@Override
			public final void onResult(String result, int statusCode) {
				// Only status codes -3 and -1 store the result in lastBadHtml; every other code is
				// ignored.
				switch (statusCode) {
					case -3:
					case -1:
						owner.lastBadHtml = result;
            break;
        }
			}
		}
