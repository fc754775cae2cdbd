<?xml version="1.0"?>
<!-- GlobalDataParser: one JspPageData of a page to its JspPage entry in JspData.xml -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:output method="xml" omit-xml-declaration="yes" indent="yes"/>
	<xsl:template match="/JspPageData">
		<JspPage name="{PageFileName}" title="{PageTitle}">
			<xsl:copy-of select="IncludePage|Fields"/>
			<xsl:for-each select="WorkerBeanData/*/WorkerBeanData">
				<WorkerBean name="{WorkerBeanClassPath}"/>
			</xsl:for-each>
		</JspPage>
	</xsl:template>
</xsl:stylesheet>
