package com.zenbeto.mango_operation.bean

import com.zenbeto.mango.core.bean.Cert

/**
 * Holds only the cert object; the sample above shows its shape, with idCard possibly empty.
 */
class Submitter {
    /**
     * cert :
     * &#123;"level":"物业录入","certifiedName":"由原权利人提供","idCard":""&#125;
     * level : 物业录入
     * certifiedName : 由原权利人提供
     * idCard :
     */

    var cert: Cert? = null
}
