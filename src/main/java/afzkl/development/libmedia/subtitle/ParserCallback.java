/*
 * Lets a parser report an error or that it has completed.
 */
package afzkl.development.libmedia.subtitle;

public interface ParserCallback
{
    void onError(Exception e);

    void onComplete();
}
