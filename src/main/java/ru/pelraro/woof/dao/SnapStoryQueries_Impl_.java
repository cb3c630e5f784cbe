/*
 * Resolves story lookups with a one-row WHERE query on the story DAO, casting the result to
 * SnapStory.
 */
package ru.pelraro.woof.dao;

public class SnapStoryQueries_Impl_ implements SnapStoryQueries {
    private final SnapStory_Dao_ dao;

    public SnapStoryQueries_Impl_(SnapStory_Dao_ daoDao) {
        this.dao = daoDao;
    }

    @Override
    public final SnapStory findBySn(String sn) {
        // String.valueOf turns a null sn into the text "null", which is then matched literally.
        return (SnapStory)dao.querySingle("SN = ?", new String[]{ String.valueOf(sn) });
    }

    @Override
    public final SnapStory findById(long id) {
        return (SnapStory)dao.querySingle("ID = ?", new String[]{ String.valueOf(id) });
    }
}
