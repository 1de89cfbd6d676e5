/*
 * Declares help center model operations, a settings lookup and an article search, each returning
 * void and taking a callback typed to its result.
 */
package zendesk.support.guide;

import java.util.List;

import jd.f_2;

import zendesk.support.HelpCenterSettings;
import zendesk.support.SearchArticle;

public interface HelpCenterMvp$Model {
    void getSettings(f_2<HelpCenterSettings> callback);

    void search(List<Long> categoryIds, List<Long> sectionIds, String query, String[] labelNames, f_2<List<SearchArticle>> callback);
}
