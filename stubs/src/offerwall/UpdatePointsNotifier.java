// Part of the offer-wall stand-in (see OfferWall): the two calls that report a balance.
package offerwall;

public interface UpdatePointsNotifier {
    void getUpdatePoints(String currencyName, int pointTotal);

    void getUpdatePointsFailed(String error);
}
