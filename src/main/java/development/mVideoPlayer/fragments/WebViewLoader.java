/*
 * Puts WhatsNewDialog's HTML content into its WebView; it is posted to the view so it runs on the
 * UI thread.
 */
package development.mVideoPlayer.fragments;

class WebViewLoader implements Runnable {
  final WhatsNewDialog owner;

  WebViewLoader(WhatsNewDialog owner) {
    this.owner = owner;
  }


@Override
  public void run() {
    owner.webView.loadData(owner.content, "text/html", "UTF-8");
  }
}
