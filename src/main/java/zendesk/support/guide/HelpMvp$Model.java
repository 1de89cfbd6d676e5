/*
 * Declares two model operations that load help articles, each returning void and taking a callback
 * typed to its result.
 */
package zendesk.support.guide;

import java.util.List;

import jd.f_2;

import zendesk.support.ArticleItem;
import zendesk.support.HelpItem;
import zendesk.support.SectionItem;

public interface HelpMvp$Model {
    /**
     * Yields HelpItem values rather than the ArticleItem values that the section-specific lookup
     * below yields.
     */
    void getArticles(List<Long> categoryIds, List<Long> sectionIds, String[] labelNames, f_2<List<HelpItem>> callback);

    void getArticlesForSection(SectionItem sectionItem, String[] labelNames, f_2<List<ArticleItem>> callback);
}
