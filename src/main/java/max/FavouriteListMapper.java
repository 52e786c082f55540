/*
 * A reactive function that turns a favourites list into a collected list. Each item goes through
 * FavouriteTransform, then through a transform bound to the FavouritesController, and
 * FlowableListCollector gathers the results.
 */
package max;

import io.reactivex.functions.Function;
import kotlin.jvm.internal.Intrinsics;
import java.util.List;

public final class FavouriteListMapper<T, R> implements Function {
  public final FavouritesController mapper;

  public FavouriteListMapper(FavouritesController controller) {
    mapper = controller;
  }

  @Override
  public Object apply(Object o) {
    List favourites = (List) o;
    Intrinsics.checkNotNullParameter(favourites, "favourites");
    // getClass only acts as a null check on mapper before the transform captures it.
    mapper.getClass();
    Flowable flowable = Flowable.fromIterable(favourites).b(FavouriteTransform.INSTANCE).b(new FavouriteControllerTransform<>(mapper));
    FlowableListCollector list = new FlowableListCollector(flowable);
    Intrinsics.checkNotNullExpressionValue(list, "Flowable.fromIterable(fa\u2026                .toList()");
    return list;
  }
}
