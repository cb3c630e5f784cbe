package ru.pelraro.woof.dao;

import java.util.List;

public class PhoneBookEntityQueries_Impl_ implements PhoneBookEntityQueries {
    private final PhoneBookEntity_Dao_ phoneBookEntityDao;
    
    public PhoneBookEntityQueries_Impl_(PhoneBookEntity_Dao_ phoneBookEntityDao) {
        this.phoneBookEntityDao = phoneBookEntityDao;
    }
    
    @Override
    public final List<PhoneBookEntity> findAll() {
        // Passes an empty selection with no arguments, which matches every row.
        return phoneBookEntityDao.query("", new String[] {});
    }
}
