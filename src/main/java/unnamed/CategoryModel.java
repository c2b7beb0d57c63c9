package unnamed;

/** The category palette model of the seating plan (CLOV keeps none yet). */
public class CategoryModel {
}
