/*
 * Forwards the result of an HTML fetch for one audio item to showTrackInfo on the owning
 * Audio464642, and on a fetch error may store the error text in its lastBadHtml field.
 */
package com.Mileno.lagunatalterbaru2018dan2019;

final class Audio464642$16 implements HtmlFetcher.Listener {
    private final Audio464642 this$0;
    private final AudioItem val$item;
    
    Audio464642$16(final Audio464642 this$0, final AudioItem val$item) {
        this.this$0 = this$0;
        this.val$item = val$item;
    }

    @Override
    public final void onResult(final FetchResult result) {
        // The item captured at construction is passed along, so the result is shown against the
        // item that started the fetch.
        this.this$0.showTrackInfo(this.val$item, result);
    }
    
    @Override
    public final void onError(final String s, final int n) {
        // Only the error codes -3 and -1 keep the returned text
        if (n == -3 || n == -1) {
            this.this$0.lastBadHtml = s;
        }
    }
}
